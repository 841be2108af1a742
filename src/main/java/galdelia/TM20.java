/*
 * Sends text and a paper cut to the first device under /dev/usb/ whose name starts with "lp". Each
 * print call writes a text-size byte sequence, then the text encoded in IBM437.
 */
package galdelia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TM20 {

	
	private static final byte[] CUT = new byte[] {29,'V',65,0x10};
	
	private static final byte[] TEXT_NORMAL = new byte[] {29,33,0};
	private static final byte[] TEXT_BIG = new byte[] {29,33,17};
	
	private static final String CODEPAGE = "IBM437";
	
	private OutputStream out;
	
	
	public void printNormal(String t) throws Exception{
		out.write(TEXT_NORMAL);
		out.write(t.getBytes(CODEPAGE));
	}
	
	public void printBig(String t) throws Exception{
		out.write(TEXT_BIG);
		out.write(t.getBytes(CODEPAGE));
	}
	
	public void cutPaper() throws Exception{
		out.write(CUT);
	}
	
	/**
	 * load must run before any print or cut call, since out is null until then; the device is
	 * opened in append mode.
	 */
	public void load() throws Exception{
		out=new FileOutputStream(getFirstUSBPrinter(),true);
	}
	
	public void close() {
		try {
			out.close();
			out = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private File getFirstUSBPrinter() {
		
		File folder = new File("/dev/usb/");
		if(folder.exists()) {
			File[] files = folder.listFiles();
			for(File f: files) {
				// The first matching entry in listFiles order is used.
				if(f.getName().startsWith("lp")) {
					System.out.println("Found Printer on "+f.getAbsolutePath());
					return f;
				}
			}
		}
		
		return null;
	}
	
	
	
}
