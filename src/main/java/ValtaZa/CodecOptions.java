package ValtaZa;

class CodecOptions
{
}
