/*
 * Static helpers that turn a stream or a file into a String and write a String to a file. File
 * failures are wrapped in FileException with the path and a code from Consts.ERRORS, and each
 * method closes its stream in a finally block.
 */
package pl.milania.common.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import pl.milania.common.exceptions.FileException;
import pl.milania.common.helpers.Consts.ERRORS;

public class IOHelper {

    /**
     * Metoda konwertująca podany strumień danych w postaci ciągu znaków.
     * 
     * @param is
     *            InputStream do przeanalizowania
     */
    public static String inputStreamToString(InputStream is) throws IOException {

        // No charset is given, so bytes are decoded with the platform default charset.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = rd.readLine()) != null) {
                // readLine strips line terminators and each line gets "\n" back, so "a\r\nb" comes
                // out as "a\nb\n", with a trailing newline even if the input had none.
                sb.append(line + "\n");
            }
        } catch (IOException ex) {
            // The exception is rethrown unchanged, but the finally block still closes the stream
            // before it reaches the caller.
            throw ex;
        } finally {
            // The caller's stream is closed in every case, so it cannot be reused afterwards. A
            // failure to close is only printed, not thrown.
            if (is != null)
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
        }
        return sb.toString();
    }

    
    
    /**
     * Metoda zapisująca ciąg znaków do pliku.
     */
    public static void stringToFile(String string, File outputFile)
            throws FileException {
        FileOutputStream fos = null;

        try {
            // Append is false, so an existing file is truncated and replaced.
            fos = new FileOutputStream(outputFile, false);
            // getBytes uses the platform default charset, the same one stringFromFile decodes
            // with.
            fos.write(string.getBytes());
            fos.flush();
            
            
            
        } catch (FileNotFoundException ex) {
            // FileNotFoundException comes from the constructor when the file cannot be opened for
            // writing. It must be caught before IOException because it is a subclass of it.
            throw new FileException(outputFile.getAbsolutePath(), ex,
                    ERRORS.NO_FILE);
        } catch (IOException err) {
            throw new FileException(outputFile.getAbsolutePath(), err,
                    ERRORS.IO_SAVE);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    
    public static String stringFromFile(File inputFile) throws FileException {

        byte[] fileData = null;
        FileInputStream in = null;

        try {
            in = new FileInputStream(inputFile);
            // The buffer is sized from available(), which for a file stream is the number of bytes
            // left, and is filled by a single read call.
            fileData = new byte[in.available()];
            in.read(fileData);   
            
        } catch (IOException ex) {
            // A missing file also lands here as an IOException, so it reports IO_LOAD, not
            // NO_FILE.
            throw new FileException(inputFile.getAbsolutePath(), ex,
                    ERRORS.IO_LOAD);

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Decodes with the platform default charset. An empty file gives "".
        return new String(fileData);
    }
}
