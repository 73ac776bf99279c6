/*
 * Drives MXAnalyticsConsolePanel's console run. A Mockito Console answers the acknowledgement
 * prompt and standard input is swapped for the consent lines, then the test checks the printed
 * messages, the install variable and the user preference. Standard input is restored after each
 * test.
 */
package com.st.microxplorer.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.util.Console;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class MXAnalyticsConsolePanelTest {
    private final InputStream stdin = System.in;
    private final Console console = mock(Console.class);
    private final InstallData installData = mock(InstallData.class);
    /**
     * A fresh panel is built for each test; its run methods take their data as arguments.
     */
    private final MXAnalyticsConsolePanel panel = new MXAnalyticsConsolePanel(null);

    @After
    public void restoreStdin() {
        System.setIn(stdin);
    }

    /** Answers the acknowledgement prompt, then types the consent lines on standard input. */
    private boolean run(String acknowledgement, String consentLines) {
        // The stub matches only a prompt whose default is "YES" and returns the answer the test
        // chose.
        when(console.prompt(anyString(), eq("YES"))).thenReturn(acknowledgement);
        System.setIn(new ByteArrayInputStream(consentLines.getBytes()));
        return panel.run(installData, console);
    }

    @Test
    public void acceptingAfterARedisplayEnablesAnalytics() {
        Preferences preferences = Preferences.userRoot().node("/com/st/library/analyticscore");
        // User preferences persist between runs, so the key is removed first to keep an earlier
        // value from passing the assertion.
        preferences.remove("STM32CUBEMXANALYTICSLICENCE");
        // "3" is neither accept nor reject, so the menu prints twice before "1" accepts. An empty
        // acknowledgement still lets the panel go on.
        assertTrue(run("", "3\n1\n"));
        verify(console, times(2)).println("Press 1 to accept, 2 to reject, anything else to redisplay");
        verify(console).println("Analytics service enabled");
        verify(installData).setVariable("AnalyticsCheckboxEnabled", "ENABLED");
        assertTrue(preferences.getBoolean("STM32CUBEMXANALYTICSLICENCE", false));
    }

    @Test
    public void rejectingAndEndOfInputDisableAnalytics() {
        assertTrue(run("YES", "2\n"));
        // Empty input reaches end of stream at once, and this is taken as a rejection.
        assertTrue(run("YES", ""));
        verify(console, times(2)).println("Analytics service disabled");
        verify(installData, times(2)).setVariable("AnalyticsCheckboxEnabled", "DISABLED");
    }

    @Test
    public void xExitsWhileTheUnattendedInstallGoesOn() {
        // Answering "x" makes run return false before any install variable is set.
        assertFalse(run("x", "1\n"));
        verifyNoInteractions(installData);
        // The unattended run, given Properties, still returns true.
        assertTrue(panel.run(installData, new Properties()));
    }
}
