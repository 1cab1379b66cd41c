/*
 * Starts the game with the locale set to French and a JAD that forces Polish, then checks that no
 * image failed to load and that string 347 comes from the Polish table.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.app.Headless;

public class ForceLocaleTest {
	@Test
	public void forceLocaleWinsAndPolishLoadsFromItsUtf16Table() {
		System.setProperty("microedition.locale", "fr-FR");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Captures console output, where loadImage prints its failures.
		System.setOut(new PrintStream(out));
		Headless.main(new String[] { "--appclassloader", "system", "SimsApp",
				"--propertiesjad", "src/test/resources/force-pl.jad" });
		System.setOut(console);
		assertFalse(out.toString(), out.toString().contains("Error loading"));
		assertEquals("Umiejętności", SimsCanvas.instance.getString(347));
	}
}
