/*
 * Writes text lines to one file and adds the platform line separator to each; I/O errors are
 * printed to standard output instead of being thrown.
 */
import java.io.FileWriter;

//===================================================================================
//
// daveWriter.java  -- write a text file
//
//
public class daveWriter {

    private String     myNewLine = System.getProperty("line.separator");
    private String     myFileName;
	private FileWriter fwriter;

	daveWriter(String myFile) {
		try {
			fwriter = new FileWriter(myFile);
			myFileName = myFile;
		} catch (Exception e ) {
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	public void writeln(String myString) {
		try {
			// The separator comes from the line.separator property, so line endings follow the
			// platform the report runs on.
			fwriter.write(myString+myNewLine);
		} catch (Exception e ) {
			System.out.println(e);
			e.printStackTrace(); 
		}
	}
	
	public String fileName() {
		return myFileName;
	}
	
	public void flushClose() {
		// try-with-resources closes the writer after the flush, even if the flush fails.
		try (FileWriter closing = fwriter) {
			closing.flush();
		} catch (Exception e ) {
			System.out.println(e);
			e.printStackTrace(); 
		}
	}

}
