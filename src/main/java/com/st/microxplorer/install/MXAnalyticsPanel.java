/*
 * Builds the graphical consent page shown during installation. The first row holds a checkbox and
 * two clickable labels that open the privacy policy and terms of use in the desktop browser, and
 * the Next button stays locked until that box is ticked. The second row holds an optional
 * analytics checkbox, whose state is copied into the AnalyticsCheckboxEnabled install variable and
 * a boolean user preference. The variable starts as DISABLED when the panel is built, so leaving
 * that box unticked records a refusal.
 */
package com.st.microxplorer.install;

import com.izforge.izpack.api.data.Panel;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.gui.IzPanelLayout;
import com.izforge.izpack.gui.log.Log;
import com.izforge.izpack.installer.data.GUIInstallData;
import com.izforge.izpack.installer.gui.InstallerFrame;
import com.izforge.izpack.installer.gui.IzPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MXAnalyticsPanel extends IzPanel {

    private static final String TERM_OF_USE = "https://www.vendor.example/terms-of-use.html";
    private static final String PRIVACY_POLICY = "https://www.vendor.example/privacy-policy.html";
    private static final String OS_LINUX = "linux";
    private final JCheckBox readCheckbox;

    public MXAnalyticsPanel(Panel panel, final InstallerFrame parent, final GUIInstallData installData, Resources resources, Log log) {

        super(panel, parent, installData, new IzPanelLayout(log), resources);
        Font defaultFont;


        // Linux gets an 11-point font and other systems 13; the same split sets the text area
        // width and the checkbox baseline below.
        if(System.getProperty("os.name").toLowerCase().contains(OS_LINUX)) {
            defaultFont = new Font("Arial", Font.PLAIN,11);
        }
        else
            defaultFont = new Font("Arial", Font.PLAIN,13);
        // The sentence is split into separate labels so that only the two link labels carry the
        // hand cursor and a click handler.
        JLabel prefixTermLabel = new JLabel("I have read and understood the ");
        prefixTermLabel.setFont(defaultFont);
        JLabel privacyLink = new JLabel("<html><font color='blue'>ST Privacy Policy</font></html>");
        privacyLink.setFont(defaultFont);
        privacyLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        privacyLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showWebPage(PRIVACY_POLICY);
            }
        });
        JLabel andLabel = new JLabel(" and ");
        andLabel.setFont(defaultFont);
        JLabel termLink = new JLabel("<html><font color='blue'>ST Terms of Use</font>.</html>");
        termLink.setFont(defaultFont);
        termLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        termLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showWebPage(TERM_OF_USE);
            }
        });
        FlowLayout flowLinkLabel = new FlowLayout(FlowLayout.LEFT, 0, 0);
        JPanel linkPanel = new JPanel(flowLinkLabel);
        readCheckbox = new JCheckBox("",false);
        // Ticking the acknowledgement unlocks Next and unticking locks it again.
        readCheckbox.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                if (readCheckbox.isSelected()) {
                    parent.unlockNextButton();
                } else {
                    parent.lockNextButton();
                }
            }
        });
        linkPanel.add(readCheckbox);
        linkPanel.add(prefixTermLabel);
        linkPanel.add(privacyLink);
        linkPanel.add(andLabel);
        linkPanel.add(termLink);

        add(linkPanel, NEXT_LINE);

        FlowLayout flow = new FlowLayout(FlowLayout.LEFT, 0, 0);
        flow.setAlignOnBaseline(true);
        JPanel privacyContainer = new JPanel(flow);

        final String consentText ="I consent that ST int N.V (as data controller) collects and uses features usage statistics (directly or by ST affiliates) when I use " +
                "the application for the purpose of continuously improving the application.\n"+
                "I understand that I can stop the collection of my features usage statistics when I use the application at any time with effect for the future or update my preferences via the menu\n"+
                "Help > User Preferences > General Settings";


        JTextArea consent;

        // The text area is 20 rows by 30 columns on Linux and 40 elsewhere; word wrapping, no
        // background and no editing make it read like a label.
        if(System.getProperty("os.name").toLowerCase().contains(OS_LINUX))
            consent = new JTextArea(consentText,20,30);
        else
            consent = new JTextArea(consentText,20,40);

        consent.setFont(defaultFont);
        consent.setMinimumSize(getMaximumSize());
        consent.setLineWrap(true);
        consent.setWrapStyleWord(true);
        consent.setOpaque(false);
        consent.setEditable(false);


        // The baseline overrides let the baseline-aligned FlowLayout line the box up with the
        // text, with a constant ascent of 11 on Linux and 17 elsewhere.
        JCheckBox analyticsLicence = new JCheckBox("",false) {
            @Override
            public Component.BaselineResizeBehavior getBaselineResizeBehavior() {
                return Component.BaselineResizeBehavior.CONSTANT_ASCENT;
            }

            @Override
            public int getBaseline(int width, int height) {

                if (System.getProperty("os.name").toLowerCase().contains(OS_LINUX)) {
                    return 11;
                }
                else
                return 17;
            }
        };
        // Default before any click, so the variable holds DISABLED unless the box is ticked.
        installData.setVariable("AnalyticsCheckboxEnabled", "DISABLED");
        analyticsLicence.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Besides the preference, each change sets the install variable to ENABLED or
                // DISABLED to match the box.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Ticking writes the preference as true, and unticking writes it back as false.
                    Preferences preferences = Preferences.userRoot().node("/com/st/library/analyticscore");
                    preferences.putBoolean("STM32CUBEMXANALYTICSLICENCE", true);
                    installData.setVariable("AnalyticsCheckboxEnabled", "ENABLED");
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    Preferences.userRoot().node("/com/st/library/analyticscore").putBoolean("STM32CUBEMXANALYTICSLICENCE", false);
                    installData.setVariable("AnalyticsCheckboxEnabled", "DISABLED");
                }
            }
        });
        privacyContainer.add(analyticsLicence);
        privacyContainer.add(consent);
        add(privacyContainer, NEXT_LINE);
        // Called after the last add so the layout helper lays out both rows.
        getLayoutHelper().completeLayout();
    }

    /**
     * Does nothing when Desktop is unsupported; a browse or URI failure is only printed, so the
     * page stays usable.
     */
    private void showWebPage(String url) {
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().browse(new URI(url));
            } catch (IOException | URISyntaxException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean isValidated() {
        // Leaving with the acknowledgement unticked asks the installer frame to exit instead of
        // moving on; when ticked it returns true.
        if (!readCheckbox.isSelected()) {
            parent.exit();
            return false;
        } else {
            return readCheckbox.isSelected();
        }
    }

    @Override
    public void panelActivate() {
        // Each activation clears the acknowledgement, so Next is locked on every entry and the box
        // must be ticked again.
        readCheckbox.setSelected(false);
        if(!readCheckbox.isSelected())
            parent.lockNextButton();
    }


}
