package com.st.microxplorer.install;

import java.util.jar.Attributes;
import java.util.jar.JarFile;

public final class Version {
    private Version(){
        // avoid having an instance
    }

    /**
     * The version of the application in the given file: the Implementation-Version of the jar's
     * manifest. The jar may stand behind a launcher script, which the zip reader skips. Gives an
     * empty string when the file carries none or can't be read.
     */
    public static final String getVersion(String path){
        try (JarFile jar = new JarFile(path)) {
            String version = jar.getManifest().getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
            if (version != null)
                return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
