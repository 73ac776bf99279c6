/*
 * Runs the analytics consent step in a text console. The user first acknowledges the privacy
 * policy and terms of use, where X aborts, and is then asked in a loop until 1 or 2 is entered.
 * Acceptance sets the AnalyticsCheckboxEnabled install variable to ENABLED and stores true in a
 * user preference, while rejection sets DISABLED and leaves the preference untouched.
 */
package com.st.microxplorer.install;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.installer.console.AbstractConsolePanel;
import com.izforge.izpack.installer.console.ConsolePanel;
import com.izforge.izpack.installer.panel.PanelView;
import com.izforge.izpack.util.Console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.prefs.Preferences;

public class MXAnalyticsConsolePanel extends AbstractConsolePanel implements ConsolePanel {


    private String consentText="I consent that ST int N.V (as data controller) collects and uses features usage statistics (directly or by ST affiliates) when I use " +
            "the application for the purpose of continuously improving the application.\n"+
            "I understand that I can stop the collection of my features usage statistics when I use the application at any time with effect for the future or update my preferences via the menu\n"+
            "Help > User Preferences > General Settings";


    public MXAnalyticsConsolePanel(PanelView<ConsolePanel> panel) {
        super(panel);
    }

    /**
     * The properties-driven run accepts without prompting and sets no install variable.
     */
    @Override
    public boolean run(InstallData installData, Properties properties) {
        return true;
    }


    @Override
    public boolean run(InstallData installData, Console console) {


        final String acknowledgement = "I have read and understood the ST Privacy Policy (https://www.vendor.example/privacy-policy.html) and ST Terms of Use (https://www.vendor.example/terms-of-use.html).";
        // Any reply other than x or X, including an empty one, continues.
        String answer = console.prompt("\n"+acknowledgement+"\n\nPress Enter to continue, X to exit", "YES");

        if (answer.equalsIgnoreCase("x"))
            return false;


        int acceptTracking = askToAcceptTracking(console);

        if (acceptTracking == 1)
        {
            console.println("Analytics service enabled");
            installData.setVariable("AnalyticsCheckboxEnabled", "ENABLED");
            // Only acceptance writes the preference; the graphical panel uses the same node and
            // key.
            Preferences preferences = Preferences.userRoot().node("/com/st/library/analyticscore");
            preferences.putBoolean("STM32CUBEMXANALYTICSLICENCE", true);
        } else
        {
            console.println("Analytics service disabled");
            installData.setVariable("AnalyticsCheckboxEnabled", "DISABLED");
        }

        return true;
    }

    /**
     * Reads standard input directly, not through the Console, and returns 1 to accept or 2 to
     * reject; end of input or a read error also gives 2, so an unattended run rejects.
     */
    private int askToAcceptTracking(Console console) {
        BufferedReader br = null;
        String strIn;

        try {
            br = new BufferedReader(
                    new InputStreamReader(System.in));

            do {
                console.println("\n"+consentText+"\n");
                console.println("Press 1 to accept, 2 to reject, anything else to redisplay");

                strIn = br.readLine();

                // end of input counts as a rejection
                if (strIn == null) {
                    return 2;
                }

                if (strIn.equals("1")) {
                    return 1;
                } else if (strIn.equals("2")) {
                    return 2;
                }
            } while (true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 2;
    }


}
