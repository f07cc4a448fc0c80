// Stand-in for the Bukkit PlayerTextures: the skin of a profile.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {

    URL getSkin();

    void setSkin(URL skinUrl);
}
