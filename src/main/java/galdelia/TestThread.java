/*
 * One second after starting, connects to local port 9366 and sends one test receipt as a
 * serialized Vector of Strings.
 */
package galdelia;

import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

public class TestThread extends Thread{

	public void run() {
		
		try {
			System.out.println("Testthread started and waiting!");
			
			sleep(1000);
			
			Vector<String> data = new Vector<String>();
			
			// This element holds a newline, but printBig gets it whole, so both of its lines print
			// in the big font.
			data.add("Testdruck Online \nüber Port 9366");
			data.add("");
			data.add(""+new Date());
			data.add("");
			data.add("Test Umlaute:");
			data.add("uü UÜ oö OÖ aä AÄ");
			data.add("");
			data.add("Test Sonderzeichen");
			data.add("Euro:€ Dollar:$ Paragraph:§ ScharfesS:ß");
			
			
			try(Socket s = new Socket("127.0.0.1",9366)) {
				ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
				oos.writeObject(data);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
