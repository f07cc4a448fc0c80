// Stand-in for SCore's static ExecutableItems API: reaches the enabled ExecutableItems plug-in's manager.
package com.ssomar.score.api.executableitems;

import com.ssomar.executableitems.ExecutableItems;
import com.ssomar.score.api.executableitems.config.ExecutableItemsManagerInterface;

public final class ExecutableItemsAPI {

    private ExecutableItemsAPI() {
    }

    public static ExecutableItemsManagerInterface getExecutableItemsManager() {
        return ExecutableItems.getInstance().getExecutableItemsManager();
    }
}
