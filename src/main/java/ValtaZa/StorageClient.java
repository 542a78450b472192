package ValtaZa;

import java.util.List;

/**
 * Access to the files of a storage
 */
public interface StorageClient {
  FileInfo stat(StoragePath path) throws HttpException;

  /**
   * the files and folders directly in the folder, those whose names fit its filter
   */
  List<FileEntry> list(FileEntry folder) throws HttpException;

  void close();
}
