package standin;

/**
 * Stand-in for the installed application, which is outside this project. The installer packs it
 * under the application's file name; it prints that it is a stand-in and the version that its
 * manifest carries (Implementation-Version), the one that Version.getVersion reads.
 */
public class ApplicationStandIn {
    public static void main(String[] args) {
        System.out.println("Application stand-in, version " + ApplicationStandIn.class.getPackage().getImplementationVersion());
    }
}
