/*
 * Tests the InstallChecker listener by building a fake install tree in a temporary folder and
 * checking what it leaves behind. Each tree holds two launcher scripts, an icon and a jar whose
 * manifest carries Implementation-Version 4.5.6. The test then sets os.name to steer the listener
 * and calls afterFile and afterPacks. os.name is a JVM-wide property, so it is restored after
 * every test.
 */
package com.st.microxplorer.install;

import static java.nio.file.attribute.PosixFilePermission.OTHERS_EXECUTE;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_READ;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallCheckerTest {
    /**
     * The launcher body, pure ASCII, so its char length equals its byte length when the Linux test
     * splits the joined launcher at SCRIPT.length(), which is 10.
     */
    private static final String SCRIPT = "#!/bin/sh\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final String osName = System.getProperty("os.name");

    @After
    public void restoreOs() {
        System.setProperty("os.name", osName);
    }

    /** Lays out the pack's files in dir, as IzPack installs them, and runs the listener on os. */
    private File install(File dir, String os) throws Exception {
        new File(dir, "Uninstaller").mkdir();
        Files.write(new File(dir, "Uninstaller/javaLauncher.linux").toPath(), SCRIPT.getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(dir, "Uninstaller/javaLauncher.macos").toPath(), SCRIPT.getBytes(StandardCharsets.US_ASCII));
        new File(dir, "stm32cubemx.icns").createNewFile();
        File application = new File(dir, "STM32CubeMX.exe");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "4.5.6");
        // The file holds only a manifest; closing the stream writes it, and that version is what
        // the macOS test expects in Info.plist.
        new JarOutputStream(new FileOutputStream(application), manifest).close();

        System.setProperty("os.name", os);
        InstallChecker checker = new InstallChecker();
        // Called in IzPack's order: the file event first, then the end of all packs; the pack and
        // listener arguments are not needed here and go in as null.
        checker.afterFile(application, null, null);
        checker.afterPacks(Collections.emptyList(), null);
        // The expected launcher path, with no extension; it need not exist, as the Windows test
        // shows.
        return new File(dir, "STM32CubeMX");
    }

    @Test
    public void startChecksLetRootOnA64BitJavaGoOn() {
        // Headless, a failed check throws from its dialog instead of exiting.
        assumeTrue("root".equals(System.getProperty("user.name")));
        // Passing means initialise returned normally; under any user other than root, assumeTrue
        // marks the test skipped rather than failed.
        new InstallChecker().initialise();
    }

    @Test
    public void linuxLauncherIsTheScriptThenTheApplication() throws Exception {
        File dir = tmp.newFolder("linux");
        File launcher = install(dir, "Linux");
        byte[] joined = Files.readAllBytes(launcher.toPath());
        byte[] application = Files.readAllBytes(new File(dir, "STM32CubeMX.exe").toPath());
        // With SCRIPT at 10 bytes, bytes 0 to 9 of the launcher must be the script and bytes 10
        // onward the jar, byte for byte.
        assertEquals(SCRIPT, new String(joined, 0, SCRIPT.length(), StandardCharsets.US_ASCII));
        assertArrayEquals(application, Arrays.copyOfRange(joined, SCRIPT.length(), joined.length));
        // Others need read and execute so that any user can start the launcher.
        assertTrue(Files.getPosixFilePermissions(launcher.toPath()).containsAll(EnumSet.of(OTHERS_READ, OTHERS_EXECUTE)));
        assertFalse(new File(dir, "stm32cubemx.icns").exists());
    }

    @Test
    public void macOsBundleGetsInfoPlistWithTheVersionAndALink() throws Exception {
        // The nesting makes the parent of Resources a Contents folder, where Info.plist and the
        // MacOs link are expected.
        File resources = tmp.newFolder("X.app", "Contents", "Resources");
        File launcher = install(resources, "Mac OS X");
        String plist = new String(Files.readAllBytes(new File(resources.getParentFile(), "Info.plist").toPath()), StandardCharsets.UTF_8);
        assertTrue(plist.contains("<string>STM32CubeMX 4.5.6</string>"));
        // No VERSION token may be left unreplaced.
        assertFalse(plist.contains("VERSION"));
        File link = new File(resources.getParentFile(), "MacOs/STM32CubeMX");
        // readSymbolicLink returns the stored target unresolved, so the link must point at the
        // launcher's exact path.
        assertEquals(launcher.toPath(), Files.readSymbolicLink(link.toPath()));
        assertTrue(new File(resources, "stm32cubemx.icns").exists());
    }

    @Test
    public void otherSystemsBuildNothingAndDropTheIcon() throws Exception {
        File dir = tmp.newFolder("other");
        // On a system that is neither Linux nor macOS, no launcher is built, the icon is removed
        // and the application file is left in place.
        assertFalse(install(dir, "Windows 10").exists());
        assertFalse(new File(dir, "stm32cubemx.icns").exists());
        assertTrue(new File(dir, "STM32CubeMX.exe").exists());
    }
}
