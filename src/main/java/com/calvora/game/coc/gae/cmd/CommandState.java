package com.calvora.game.coc.gae.cmd;

/**
 * State of the command model kept with each village (VillageScene.config). The commands keep
 * their data in the entities, so this holds nothing yet.
 */
public class CommandState {
}
