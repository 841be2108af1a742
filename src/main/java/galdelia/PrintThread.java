/*
 * Polls the shared PrinterMain backlog about once a second while its run flag is set. Each pass
 * first saves the backlog with writeData, then prints the oldest receipt on a TM20, cuts the paper
 * and removes that receipt.
 */
package galdelia;

import java.util.Vector;

public class PrintThread extends Thread{

	PrinterMain pm=null;
	
	TM20 printer = new TM20();
	
	public PrintThread(PrinterMain pm) {
		this.pm=pm;
	}
	
	public void run() {
		System.out.println("PrintThread started!");
		
		while(pm.run) {
			try {
				
				// writeData returns at once unless needToWrite is set, so this call saves changes
				// made by loop and by the previous print pass.
				pm.writeData();
				
				if(pm.data.size()>0) {
					System.out.println("PrintThread: Printing receipt!");
					printer.load();
					
					
					
					try {
						Vector<String> list = pm.data.get(0);
						
						// the first line of a receipt is printed in the big font
						boolean big = true;
						
						for(String l: list) {
							if(big) {
								printer.printBig(l+"\n");
								big = false;
							}else {
								printer.printNormal(l+"\n");
							}
						}
						
						printer.printNormal("\n\n\n\n\n");
						printer.cutPaper();
						printer.printNormal("\n\n");
						// The receipt is removed only after every line and the cut were written
						// without an exception; otherwise it stays at index 0 and is printed again
						// next pass.
						pm.data.remove(0);
						pm.needToWrite=true;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The stream is closed even after a failed print, so every pass opens a fresh
					// one through load.
					printer.close();
				}
				
				
				
			}catch(Exception e1) {
				e1.printStackTrace();
			}
			
			
			secureSleep(1000);
		}
		
	}
	
	public static void secureSleep(long time) {
		try {
			sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
