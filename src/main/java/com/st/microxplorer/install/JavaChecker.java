/*
 * Static checks on the running JVM's system properties: one accepts version 1.8.0_45 or newer, the
 * other reports 32-bit only when sun.arch.data.model is exactly 32.
 */
package com.st.microxplorer.install;

public final class JavaChecker {
    private JavaChecker(){
        // avoid having an instance
    }

    public static final boolean checkJavaVersion(){
        // Splits on dot, underscore or hyphen: 1.8.0_45 gives [1,8,0,45] and passes, 1.8.0_40
        // fails, 11.0.2 passes on its first field, and a malformed string throws and yields false.
        String version[] = System.getProperty("java.version").split("[._-]");
        try{
            int v = Integer.parseInt(version[0]);

            if(v<1)
                return false;
            else if(v>1)
                return true;

            v = Integer.parseInt(version[1]);

            if(v<8)
                return false;
            else  if(v > 8)
                return true;

            if(version.length<=3) // no update number given
                return true;

            v = Integer.parseInt(version[3]);
            if(v< 45)          // a valid java is 1.8.0_45 or a more recent version
                return false;
            else
                return true;

        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static final boolean isJava32Architecture(){
        boolean isArch32 = false;
        String archValue = System.getProperty("sun.arch.data.model");
        if(archValue !=null) {
            switch (archValue) {
                case "32":
                    isArch32 = true;
                    break;
                case "64":
                default:
                    break;
            }
        }
        return isArch32;
    }
}
