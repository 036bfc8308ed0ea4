// Stand-in for HMS's signed-in player.
package com.huawei.hms.support.api.entity.game;

/**
 * Only the auth flag is kept, unlike HMS's fuller player data.
 */
public class GameUserData {
    private final int isAuth;

    public GameUserData(int isAuth) {
        this.isAuth = isAuth;
    }

    public int getIsAuth() {
        return isAuth;
    }
}
