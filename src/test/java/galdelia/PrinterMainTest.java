package galdelia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs the server as its own process, as `java -cp target/classes galdelia.PrinterMain` does,
// and talks to it as a till would; the printer is the stand-in file /dev/usb/lp0.
class PrinterMainTest {

	static final Path PRINTER = Path.of("/dev/usb/lp0");
	static final Path DATA = Path.of("/home/Kellner/printer.data");
	static final String CUT = "\n\n\n\n\n\u001dVA\u0010";

	Process server;
	File log;

	@BeforeEach
	void clear() throws Exception {
		Files.deleteIfExists(DATA);
		if(Files.isRegularFile(PRINTER)) Files.delete(PRINTER);
	}

	@AfterEach
	void stop() throws Exception {
		if(server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	void start() throws Exception {
		log = File.createTempFile("printer", ".log");
		log.deleteOnExit();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "galdelia.PrinterMain")
				.redirectErrorStream(true).redirectOutput(log).start();
	}

	static void plugPrinter() throws Exception {
		Files.createDirectories(PRINTER.getParent());
		Files.createFile(PRINTER);
	}

	static void send(Vector<?> receipt) {
		await(() -> {
			try(ObjectOutputStream out = new ObjectOutputStream(new Socket("127.0.0.1", 9366).getOutputStream())) {
				out.writeObject(receipt);
				return true;
			}catch(Exception e) {
				return false;
			}
		});
	}

	static void await(BooleanSupplier condition) {
		long end = System.nanoTime() + 30_000_000_000L;
		while(!condition.getAsBoolean()) {
			assertTrue(System.nanoTime() < end, "timed out");
			PrintThread.secureSleep(100);
		}
	}

	static String read(Path p) {
		try {
			return new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
		}catch(Exception e) {
			return "";
		}
	}

	static String backlog() {
		try(ObjectInputStream in = new ObjectInputStream(Files.newInputStream(DATA))) {
			return in.readObject().toString();
		}catch(Exception e) {
			return "unreadable";
		}
	}

	@Test
	void startMakesFolderListsCharsetsAndListens() throws Exception {
		Files.deleteIfExists(DATA.getParent());
		start();
		send(new Vector<>(List.of("Start")));
		assertTrue(Files.isDirectory(DATA.getParent()));
		assertTrue(read(log.toPath()).contains("\nIBM437\n"));
	}

	@Test
	void takesReceiptAndRefusesOtherObjects() throws Exception {
		start();
		send(new Vector<>(List.of("Refused", new Date())));
		send(null);
		send(new Vector<>(List.of(new Vector<>(List.of("Nested")))));
		send(new Vector<>(List.of("Taken", "2")));
		await(() -> backlog().contains("[Taken, 2]"));
		assertFalse(backlog().matches("(?s).*(Refused|null|Nested).*"));
		String out = read(log.toPath());
		assertTrue(out.contains("InvalidClassException") && out.contains("Added Data with 2 items!"));
	}

	@Test
	void printsFirstLineBigInIbm437ThenFeedAndCut() throws Exception {
		plugPrinter();
		start();
		send(new Vector<>(List.of("Rechnung", "Käse")));
		await(() -> read(PRINTER).contains("\u001d!\u0011Rechnung\n\u001d!\u0000K\u0084se\n\u001d!\u0000" + CUT));
		await(() -> backlog().equals("[]"));
	}

	@Test
	void keepsReceiptQueuedUntilPrinterIsThere() throws Exception {
		start();
		send(new Vector<>(List.of("Waiting")));
		await(() -> read(log.toPath()).split("Printing receipt!").length > 3 && backlog().contains("[Waiting]"));
		plugPrinter();
		await(() -> read(PRINTER).contains("Waiting\n") && backlog().equals("[]"));
	}

	@Test
	void restoresSavedBacklogOnNextStart() throws Exception {
		start();
		send(new Vector<>(List.of("Saved")));
		await(() -> backlog().contains("[Saved]"));
		stop();
		plugPrinter();
		start();
		await(() -> read(PRINTER).contains("\u001d!\u0011Saved\n"));
	}

	@Test
	void selfTestReceiptIsPrinted() throws Exception {
		plugPrinter();
		start();
		await(() -> read(PRINTER).matches("(?s)\u001d!\u0011Testdruck Online \n.*u\u0081 U\u009a .*" + CUT + ".*"));
	}
}
