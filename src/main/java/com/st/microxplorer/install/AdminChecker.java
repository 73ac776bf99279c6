package com.st.microxplorer.install;

import com.izforge.izpack.util.Platforms;
import com.izforge.izpack.util.PrivilegedRunner;

public final class AdminChecker {
    private AdminChecker(){
        // avoid having an instance
    }

    public static final boolean isAdmin(){
        // IzPack answers it for the current platform: root on Unix, an administrator on Windows.
        return new PrivilegedRunner(new Platforms().getCurrentPlatform()).isAdminUser();
    }
}
