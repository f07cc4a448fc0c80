// Stand-in for the static ExecutableBlocks API: reaches the enabled ExecutableBlocks plug-in's manager.
package com.ssomar.executableblocks.api;

import com.ssomar.executableblocks.ExecutableBlocks;
import com.ssomar.executableblocks.executableblocks.ExecutableBlocksManager;

public final class ExecutableBlocksAPI {

    private ExecutableBlocksAPI() {
    }

    public static ExecutableBlocksManager getExecutableBlocksManager() {
        return ExecutableBlocks.getInstance().getExecutableBlocksManager();
    }
}
