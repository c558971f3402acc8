// Stand-in for Fabric Loader's net.fabricmc.api.EnvType (host type): which side the game runs.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
