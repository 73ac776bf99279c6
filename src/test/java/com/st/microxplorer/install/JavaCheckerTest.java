/*
 * Tests JavaChecker's static checks by overriding the java.version and sun.arch.data.model
 * properties, then restoring both after each test.
 */
package com.st.microxplorer.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class JavaCheckerTest {
    /**
     * JUnit creates a new instance for each test, so these hold the JVM's real values from before
     * any override.
     */
    private final String version = System.getProperty("java.version");
    private final String arch = System.getProperty("sun.arch.data.model");

    @After
    public void restore() {
        System.setProperty("java.version", version);
        System.setProperty("sun.arch.data.model", arch);
    }

    private boolean accepts(String javaVersion) {
        System.setProperty("java.version", javaVersion);
        return JavaChecker.checkJavaVersion();
    }

    private boolean is32Bit(String model) {
        System.setProperty("sun.arch.data.model", model);
        return JavaChecker.isJava32Architecture();
    }

    @Test
    public void versionFrom180Update45AndAnyMajorAbove1Pass() {
        // The boundary sits at 1.8.0_45, and _40 fails. Newer schemes such as 17.0.15 and 1.9
        // pass, and an unparsable string is rejected without throwing.
        assertTrue(accepts("17.0.15"));
        assertTrue(accepts("1.9.0"));
        assertTrue(accepts("1.8.0_45"));
        assertFalse(accepts("1.8.0_40"));
        assertFalse(accepts("1.7.0_80"));
        assertFalse(accepts("0.9"));
        assertFalse(accepts("unknown"));
    }

    @Test
    public void only32IsA32BitJava() {
        // Any value but "32", here "64", counts as 64-bit.
        assertTrue(is32Bit("32"));
        assertFalse(is32Bit("64"));
    }
}
