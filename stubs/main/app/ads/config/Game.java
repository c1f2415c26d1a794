/*
 * Stand-in for the synthetic constructor-access class of the Play-services options class that
 * AdConfig follows: only the type of AdConfig's last constructor parameter. Nothing
 * makes one (AdConfig.DEFAULT passes null).
 */
package app.ads.config;

final class Game {
    private Game() {
    }
}
