/*
 * Takes receipts over TCP into an in-memory backlog that PrintThread prints, and keeps that
 * backlog in a serialized file so pending receipts are reloaded on restart. start runs the steps
 * in order: init creates the directory and reads the file, the test sender and print thread start,
 * the server socket opens, and loop accepts clients on the calling thread. needToWrite marks the
 * backlog as changed: loop and PrintThread set it and writeData clears it.
 */
package galdelia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Vector;

public class PrinterMain{
	
	
	
	
	
	public volatile boolean needToWrite = false;
	
	public Vector<Vector<String>> data = new Vector<Vector<String>>();
	
	ServerSocket socket;
	boolean run = true;
	
	public static void main(String[] args) {
		new PrinterMain().start();
	}
	
	public void start() {
		
		for(Charset c: Charset.availableCharsets().values()) {
			System.out.println(c);
		}
		
		try {
			init();
			
			// TestThread waits one second before connecting, which leaves time for createSocket to
			// bind the port.
			createTest();
			
			
			createPrintThread();
			
			createSocket();
			
			loop();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	private void init() {
		
		File f = new File("/home/Kellner/");
		f.mkdirs();
		
		readData();
	}
	
	private void readData() {
		try {
			// If the file is missing, unreadable or rejected by the filter, the exception is
			// printed and data stays the empty Vector.
			ObjectInputStream oin = new ObjectInputStream(new FileInputStream(new File("/home/Kellner/printer.data")));
			oin.setObjectInputFilter(PrinterMain::filterReceiptData);
			Object o=oin.readObject();
			oin.close();
			
			if(o==null) return;
			
			data=(Vector<Vector<String>>) o;
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeData() {
		
		if(!needToWrite) return;
		
		
		try(ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(new File("/home/Kellner/printer.data")))) {
			// cleared before the backlog is written, so that a receipt added meanwhile is saved next time
			needToWrite=false;
			oout.writeObject(this.data);
			
		}catch(Exception e) {
			// Restoring the flag makes the next PrintThread pass try the write again.
			needToWrite=true;
			e.printStackTrace();
		}
	}
	
	public void createTest() {
		new TestThread().start();
	}
	
	public void createPrintThread() {
		new PrintThread(this).start();
	}
	
	
	public void loop() {
		while(run) {
			try(Socket s =socket.accept()) {
				System.out.println("Client connected!");
				// A client that sends nothing within 10 seconds makes readObject throw, and loop
				// moves on to the next connection.
				s.setSoTimeout(10000);
				
				ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
				// Network input also has a total limit of 1,000,000 stream bytes on top of the
				// shared filter.
				ois.setObjectInputFilter(info -> info.streamBytes() > 1000000 ? ObjectInputFilter.Status.REJECTED : filterReceiptData(info));
				
				Vector<String> list=(Vector<String>) ois.readObject();
				// only a Vector of Strings is a receipt: a null or a nested Vector would never print
				for(Object l: list) String.class.cast(l);
				
				data.add(list);
				needToWrite = true;
				
				System.out.println("Added Data with "+list.size()+" items!");
				System.out.println("Backlog size: "+data.size()+" item(s)");
				
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void createSocket() throws Exception{
		socket = new ServerSocket(9366);
	}
	
	private static ObjectInputFilter.Status filterReceiptData(ObjectInputFilter.FilterInfo info) {
		// Rejects graphs deeper than 10 and arrays over 1,000,000 elements; array classes are
		// reduced to their component type, so the Object[] a Vector serializes internally passes.
		if(info.depth() > 10 || info.arrayLength() > 1000000) return ObjectInputFilter.Status.REJECTED;
		Class<?> c = info.serialClass();
		// Callbacks without a class are left to other checks.
		if(c == null) return ObjectInputFilter.Status.UNDECIDED;
		while(c.isArray()) c = c.getComponentType();
		if(c == Vector.class || c == String.class || c == Object.class) {
			return ObjectInputFilter.Status.ALLOWED;
		}
		return ObjectInputFilter.Status.REJECTED;
	}
}
