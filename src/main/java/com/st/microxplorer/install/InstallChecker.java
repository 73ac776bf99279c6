/*
 * Hooks into the IzPack install lifecycle to prepare and finish an installation. initialise runs
 * before anything is installed: it picks a Swing look and feel and relaunches the installer from a
 * temporary copy when its jar name contains parentheses. It then exits unless the user is an
 * administrator and the Java is at least 1.8.0_45 and not 32-bit. As files are written, afterFile
 * stores the installed .exe and its directory in shared fields, and afterPacks uses them to build
 * a launcher on Linux or macOS, adding Info.plist and a link when the target is inside a macOS app
 * bundle. On other systems it only removes the launcher stubs and the icon.
 */
package com.st.microxplorer.install;

import com.izforge.izpack.api.data.AutomatedInstallData;
import com.izforge.izpack.api.data.Pack;
import com.izforge.izpack.api.data.PackFile;
import com.izforge.izpack.api.event.InstallerListener;
import com.izforge.izpack.api.event.ProgressListener;
import com.izforge.izpack.api.exception.IzPackException;
import com.izforge.izpack.api.handler.AbstractUIProgressHandler;
import com.izforge.izpack.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class InstallChecker  implements InstallerListener {

    /**
     * Installed .exe recorded by afterFile; it stays null until that file is written, and
     * createCubeMX appends it after the launcher stub.
     */
    private File cubeMXWindows;
    /**
     * Directory of that .exe, also set in afterFile; the launcher, Uninstaller, icon and bundle
     * paths are all built from it.
     */
    public static String installPath=null;
    /**
     * Evaluated once when the class loads; only an os.name equal to windows 10, ignoring case,
     * makes it true.
     */
    public static final boolean isWin10 = isWin10();
    private static boolean isWin10() {
        return System.getProperty("os.name").equalsIgnoreCase("windows 10");
    }

    @Override
    public void initialise() {
        // Before installation starts
        File tempfile=null;
        // GTK is swapped for the cross-platform look and feel; if setting it fails, any installed
        // Nimbus is tried, and errors there are ignored.
        String systemLAF = UIManager.getSystemLookAndFeelClassName();
        if (systemLAF.contains("GTKLookAndFeel")) {
            systemLAF = UIManager.getCrossPlatformLookAndFeelClassName();
        }
        try {
            UIManager.setLookAndFeel(systemLAF);
        } catch (Exception e) {
            for (UIManager.LookAndFeelInfo laf : UIManager.getInstalledLookAndFeels()) {
                if (laf.getName().equals("Nimbus")) {
                    try {
                        UIManager.setLookAndFeel(laf.getClassName());
                    } catch (Exception e1) {
                    }
                }
            }
        }
        try {
            // Location this class was loaded from, which is the installer jar; a name with
            // parentheses triggers a relaunch from a temp copy whose name has none.
            File f = new File(InstallChecker.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
            if(f.getName().contains("(") || f.getName().contains(")")){
                // temporarily copy installer
                tempfile = File.createTempFile("STM32Cube", ".jar");
                Files.copy(f.toPath(), tempfile.toPath(),StandardCopyOption.REPLACE_EXISTING);
                // re-run the installer from the copy
                String args[] = new String[]{System.getProperty("java.home") + "/bin/java","-jar",tempfile.getAbsolutePath()};
                // delete the lock
                File lock = FileUtil.getLockFile("STM32CubeMX");
                // The lock is removed so that the relaunched installer does not find it still held
                // by this process.
                lock.delete();
                // relaunch with java
                ProcessBuilder processBuilder = new ProcessBuilder(args);
                processBuilder.directory(new File("."));
                // Blocks until the child installer finishes and then exits with its code, so this
                // instance never goes on to install.
                int ret = processBuilder.start().waitFor();
                tempfile.delete();
                System.exit(ret);

            }
        }catch(Exception e){
            // A failure while copying or relaunching drops the temp copy, and this instance
            // carries on with the checks below.
            if(tempfile != null)
                tempfile.delete();
        }
        // Checks run in the order rights, version, bitness; the first that fails shows a dialog
        // and exits with status 1 before any pack is installed.
        if(!AdminChecker.isAdmin()){
            JOptionPane.showMessageDialog(null, "Unsufficient rights to install, please try as administrator", "Installation Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        if(!JavaChecker.checkJavaVersion()){
            JOptionPane.showMessageDialog(null, "Java JRE 64-Bit is required. Please install Java JRE 1.8.0_45 64-Bit or a more recent version", "Installation Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        // Needed as well as the version check, which reads only the version string and would pass
        // a 32-bit 1.8.0_45.
        if(JavaChecker.isJava32Architecture()){
            JOptionPane.showMessageDialog(null, "Java JRE 64-Bit is required. Please install Java JRE 1.8.0_45 64-Bit or a more recent version", "Installation Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }

    @Override
    public void beforePacks(List<Pack> list) {

    }

    @Override
    public void beforePack(Pack pack, int i) {

    }

    @Override
    public void afterPack(Pack pack, int i) {

    }

    @Override
    public void afterPacks(List<Pack> list, ProgressListener progressListener) {
        createCubeMX();

    }


    /**
     * Each file in Uninstaller whose name contains javaLauncher is only scheduled for deletion
     * when the JVM exits, not removed now.
     */
    private void deleteJavaLauncher(){
        File unInstallDir = new File(installPath+ File.separator+"Uninstaller");
        for(File file : unInstallDir.listFiles()) {
            if(file.getName().contains("javaLauncher"))
                file.deleteOnExit();
        }
    }

    private void createCubeMX(){
        String javaLauncher;
        boolean macos= false;
        File cubeMX=new File(installPath+File.separator+"STM32CubeMX");
        // Linux and macOS each pick their own stub; Linux and all other systems delete the .icns
        // icon, and other systems stop after removing the stubs, leaving the .exe as installed.
        if(System.getProperty("os.name").toLowerCase().contains("linux")) {
            javaLauncher = "javaLauncher.linux";
            new File(installPath+"/stm32cubemx.icns").delete();
        }else  if(System.getProperty("os.name").toLowerCase().matches("mac.*os.*")) {
            javaLauncher="javaLauncher.macos";
            macos =true;
        }else {
            deleteJavaLauncher();
            new File(installPath+"/stm32cubemx.icns").delete();
            return;
        }
        File launcher = new File(installPath+File.separator+"Uninstaller"+File.separator+javaLauncher);
        try {
            try (FileOutputStream out=new FileOutputStream(cubeMX)) {
                // The new file is the stub's bytes followed by the whole .exe, so the stub sits at
                // its head; swapping the two copies would put the .exe first.
                Files.copy(launcher.toPath(), out);
                Files.copy(cubeMXWindows.toPath(), out);
            }
            cubeMX.setReadable(true,false);
            cubeMX.setExecutable(true,false);
            // The .exe and stubs are deleted only at JVM exit and only once the combined file
            // exists; a failure before this leaves them and is rethrown as IzPackException.
            cubeMXWindows.deleteOnExit();
            deleteJavaLauncher();
            createMacOsApp();

        } catch (Exception e) {
            throw new IzPackException("Cannot create the launcher " + cubeMX, e);
        }
    }

    /**
     * Info.plist key and value pairs; each VERSION token in a value is replaced with the version
     * read from the built launcher.
     */
    private String plistelem[][]={
            {"CFBundleExecutable","STM32CubeMX"},
            {"CFBundleGetInfoString","STM32CubeMX VERSION"},
            {"CFBundleIdentifier","com.st.stm32cubemx"},
            {"CFBundleName","STM32CubeMX"},
            {"CFBundlePackageType","APPL"},
            {"CFBundleShortVersionString","VERSION"},
            {"CFBundleSignature","????"},
            {"CFBundleVersion","VERSION"},
            {"CFBundleIconFile","stm32cubemx"}

    };
    private void createMacOsApp(){
        // Only an install path ending in .app/Contents/Resources lies inside a bundle, so Linux
        // installs and other macOS paths return here.
        if(! installPath.endsWith(".app/Contents/Resources"))
            return;
        try {
            // For /Applications/X.app/Contents/Resources the root is /Applications/X.app/Contents,
            // which receives Info.plist and the MacOs folder.
            File root = new File(installPath).getParentFile();
            PrintStream infoPlist = new PrintStream( root.getAbsolutePath()+File.separator + "Info.plist");


            infoPlist.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            infoPlist.println("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");

            infoPlist.println("<plist version=\"1.0\">");
            infoPlist.println("<dict>");
            for(String[] entry : plistelem){
                infoPlist.println("<key>"+entry[0]+"</key>");
                infoPlist.println("<string>"+entry[1].replace("VERSION",Version.getVersion(installPath+"/STM32CubeMX"))+"</string>");
            }
            infoPlist.println("</dict>");
            infoPlist.println("</plist>");
            infoPlist.close();
            new File(root.getAbsolutePath()+File.separator +"MacOs").mkdir();
            Files.createSymbolicLink(new File(root.getAbsolutePath()+File.separator +"MacOs"+File.separator+"STM32CubeMX").toPath(),new File(installPath+File.separator+"STM32CubeMX").toPath());
        } catch (Exception e) {
            // Failures are only printed; the install still completes without the bundle metadata.
            e.printStackTrace();
        }
    }


    @Override
    public void beforeDir(File file, PackFile packFile, Pack pack) {

    }

    @Override
    public void afterDir(File file, PackFile packFile, Pack pack) {

    }

    @Override
    public boolean isFileListener() {
        // Returning true makes IzPack deliver per-file events, which afterFile needs to find the
        // .exe.
        return true;
    }

    @Override
    public void beforeFile(File file, PackFile packFile, Pack pack) {

    }

    @Override
    public void afterFile(File file, PackFile packFile, Pack pack) {
        if(file.getName().equals("STM32CubeMX.exe")) {
            cubeMXWindows = file;
            installPath = cubeMXWindows.getParent();
        }
    }

    /**
     * These overloads do nothing; the work happens in initialise, afterPacks(List,
     * ProgressListener) and afterFile(File, PackFile, Pack).
     */
    @Override
    public void afterInstallerInitialization(AutomatedInstallData automatedInstallData) throws Exception {

    }

    @Override
    public void beforePacks(AutomatedInstallData automatedInstallData, Integer integer, AbstractUIProgressHandler abstractUIProgressHandler) throws Exception {

    }

    @Override
    public void beforePack(Pack pack, Integer integer, AbstractUIProgressHandler abstractUIProgressHandler) throws Exception {

    }

    @Override
    public void beforeDir(File file, PackFile packFile) throws Exception {

    }

    @Override
    public void afterDir(File file, PackFile packFile) throws Exception {

    }

    @Override
    public void beforeFile(File file, PackFile packFile) throws Exception {

    }

    @Override
    public void afterFile(File file, PackFile packFile) throws Exception {

    }

    @Override
    public void afterPack(Pack pack, Integer integer, AbstractUIProgressHandler abstractUIProgressHandler) throws Exception {

    }

    @Override
    public void afterPacks(AutomatedInstallData automatedInstallData, AbstractUIProgressHandler abstractUIProgressHandler) throws Exception {

    }
}
