/*
 * Builds MXAnalyticsPanel with a mocked frame and install data, then clicks its two checkboxes. It
 * checks Next-button locking, validation, exit, the install variable and the user preference.
 */
package com.st.microxplorer.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.izforge.izpack.api.data.GUIPrefs;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;

import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.junit.Test;

public class MXAnalyticsPanelTest {
    private final InstallerFrame frame = mock(InstallerFrame.class);
    private final GUIInstallData installData = installData();
    private final MXAnalyticsPanel panel = new MXAnalyticsPanel(null, frame, installData, null, null);

    /**
     * A mock leaves public fields null, so a real GUIPrefs is assigned before the panel is built
     * with it.
     */
    private static GUIInstallData installData() {
        GUIInstallData installData = mock(GUIInstallData.class);
        installData.guiPrefs = new GUIPrefs();
        return installData;
    }

    /** The box at the head of the panel's given row: 0 acknowledges, 1 consents. */
    private JCheckBox box(int row) {
        // Each row is a JPanel whose first child is the checkbox.
        return (JCheckBox) ((JPanel) panel.getComponent(row)).getComponent(0);
    }

    @Test
    public void nextFollowsTheAcknowledgement() {
        // Ticking the acknowledgement unlocks Next and validates the panel.
        box(0).doClick();
        verify(frame).unlockNextButton();
        assertTrue(panel.isValidated());
        verify(frame, never()).exit();

        // Reactivating clears the acknowledgement and locks Next. exit is checked only after the
        // failed validation.
        panel.panelActivate();
        assertFalse(box(0).isSelected());
        verify(frame).lockNextButton();
        assertFalse(panel.isValidated());
        verify(frame).exit();

        // Ticking and then unticking brings the second lock in all.
        box(0).doClick();
        box(0).doClick();
        verify(frame, times(2)).lockNextButton();
    }

    @Test
    public void consentBoxSetsTheVariableAndThePreference() {
        Preferences preferences = Preferences.userRoot().node("/com/st/library/analyticscore");
        preferences.remove("STM32CUBEMXANALYTICSLICENCE");
        // Before any click, the variable already reads DISABLED.
        verify(installData).setVariable("AnalyticsCheckboxEnabled", "DISABLED");
        box(1).doClick();
        verify(installData).setVariable("AnalyticsCheckboxEnabled", "ENABLED");
        assertTrue(preferences.getBoolean("STM32CUBEMXANALYTICSLICENCE", false));
        // Unticking clears the preference and records DISABLED a second time.
        box(1).doClick();
        assertFalse(preferences.getBoolean("STM32CUBEMXANALYTICSLICENCE", true));
        verify(installData, times(2)).setVariable("AnalyticsCheckboxEnabled", "DISABLED");
    }
}
