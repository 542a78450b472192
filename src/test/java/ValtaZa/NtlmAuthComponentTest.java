package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class NtlmAuthComponentTest {
    @Test
    void settingsThroughConfig() throws Exception {
        // config("Name") reads a setting and config("Name=value") writes it. Booleans always read
        // back as True or False, whatever case was written.
        NtlmAuthComponent ntlm = new NtlmAuthComponent(null, null);
        assertEquals("True", ntlm.config("EncodeToken"));
        ntlm.config("Workstation=WS1");
        ntlm.config("EncodeToken=false");
        ntlm.config("DecodeToken=False");
        ntlm.config("UsePlatformNTLMAPI=true");
        assertEquals("WS1", ntlm.config("Workstation"));
        assertEquals("False", ntlm.config("EncodeToken"));
        assertEquals("False", ntlm.config("DecodeToken"));
        assertEquals("True", ntlm.config("UsePlatformNTLMAPI"));

        ntlm.config("UseFIPSCompliantAPI=true");
        assertEquals("True", ntlm.config("UseFIPSCompliantAPI"));

        // A fresh component decodes base64 input, so the buffer holds the text that was encoded.
        NtlmAuthComponent decoding = new NtlmAuthComponent(null, null);
        decoding.appendToken(Base64.getEncoder().encode("TlRMTVNTUAAB".getBytes(StandardCharsets.US_ASCII)));
        // The private field is read by name, so renaming tokenBuffer breaks this test.
        java.lang.reflect.Field token = NtlmAuthComponent.class.getDeclaredField("tokenBuffer");
        token.setAccessible(true);
        assertEquals("TlRMTVNTUAAB", ((ByteBuffer) token.get(decoding)).toText());

        // Base64 pieces appended one by one decode into one joined buffer. Twelve characters give
        // 9 bytes, and twelve characters ending in "==" give 7, for 16 in all.
        NtlmAuthComponent inParts = new NtlmAuthComponent(null, null);
        inParts.appendToken("TlRMTVNTUAAB".getBytes(StandardCharsets.US_ASCII));
        inParts.appendToken("AAAAl4II4g==".getBytes(StandardCharsets.US_ASCII));
        assertEquals("4e544c4d5353500001000000978208e2",
            java.util.HexFormat.of().formatHex(((ByteBuffer) token.get(inParts)).getBytes()));
    }
}
