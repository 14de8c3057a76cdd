/*
 * Builds the settings dialog each time start runs. It creates toggles for sound effects and music,
 * language, rename, account switch, an optional bind button, games sign-in, service and credits,
 * plus a dev-only control button and a player-ID label. Widgets are positioned from the static
 * layoutOffsets by negative keys. The lower rows take consecutive keys starting at 15, or at 16
 * when the bind row is shown. The sound and music toggles write the static volume fields directly,
 * with 0 meaning off and 70 on. start resets a tap counter that onTap advances for taps inside the
 * ID label's area.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.audio.MusicPlayer;
import com.calvora.audio.SoundEffects;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.fontcache.FontCache;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.gesture.Device;
import com.calvora.signin.GamesHelper;

public class SettingsScene extends BaseScene {
    public static short[][] layoutOffsets;
    /**
     * Static and reset to 0 in start, so the count only spans a single opening of the dialog.
     */
    public static int secretTapCount;
    private Button bindButton = new Button("Bind");
    private Button closeButton = new Button("Close");
    private UIPanel blackPanel = new UIPanel("Black");
    private TextWidget musicLabel = new TextWidget("Music");
    private Button musicButton = new Button("Music");
    private TextWidget soundEffectLabel = new TextWidget("Sound Effect");
    private Button soundEffectButton = new Button("SoundEffect");
    private TextWidget languageLabel = new TextWidget("Language");
    /**
     * Static so that resetLanguageState can re-enable it without a scene instance; start still
     * reconfigures it on every opening.
     */
    private static Button languageButton = new Button("Language");
    private TextWidget googlePlayLabel = new TextWidget("GooglePlayGamesServices");
    private ConnectionButton googlePlayGamesButton = new ConnectionButton("GooglePlayGamesServices");
    private TextWidget accountLabel = new TextWidget("Account");
    private Button switchAccountButton = new Button("SwitchAccount");
    private Button renameButton = new Button("Rename");
    private TextWidget titleLabel = new TextWidget("Title");
    private Button serviceButton = new Button("Service");
    private Button creditsButton = new Button("Credits");
    private Button mapControlButton = new Button("MapControl");
    private TextWidget versionLabel = new TextWidget("version");
    private Button streamingButton = new Button("Streaming");
    /**
     * Button faces come from its frames: toggles use frame 0 when off and 1 when on, plain buttons
     * use 2, and the disabled language button uses 3.
     */
    public static Image uiTexture;
    public static Image iconTexture;

    /**
     * Does nothing when the button is already enabled; otherwise it enables it and restores the
     * normal frame 2.
     */
    public static void resetLanguageState() {
        if (languageButton.disabled) {
            languageButton.disabled = false;
            languageButton.setFrame(2);
        }
    }

    public SettingsScene(String sceneName) {
        super(sceneName);
    }

    @Override
    public void onBackPressed() {
        GameContext.sceneNav.goTo(0);
    }

    @Override
    protected String getSceneName() {
        return "SceneSettings";
    }

    @Override
    void start() {
        secretTapCount = 0;
        this.blackPanel.setTiles(blackTiles);
        this.blackPanel.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                SettingsScene.this.onBackPressed();
            }
        });
        // The scene itself is the dialog panel, added as a child of the backdrop that sits on the
        // game scene.
        MainScene.gameScene.addChild(this.blackPanel);
        setTiles(layoutOffsets);
        this.blackPanel.addChild(this);
        this.titleLabel.setText(TextTable.getText(183), 108);
        // The title is placed at the fixed x of 768, also used by the dev button and the version
        // label, with y taken from layout key -102.
        this.titleLabel.drawFrame(768, SpriteUtil.getY(layoutOffsets, -102), 100, 5);
        addChild(this.titleLabel);
        this.closeButton.texture = closeTexture;
        this.closeButton.drawSprite(layoutOffsets, -101, 100, 5);
        addChild(this.closeButton);
        this.closeButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                SettingsScene.this.onBackPressed();
            }
        });
        this.soundEffectLabel.setText(TextTable.getText(184), 77);
        this.soundEffectLabel.setFont(Renderer.defaultFont);
        this.soundEffectLabel.setColor(49, 49, 49);
        // Each label shares its button's layout key and is drawn 120 less in y than that button's
        // anchor.
        this.soundEffectLabel.draw(
                SpriteUtil.getX(layoutOffsets, -10),
                SpriteUtil.getY(layoutOffsets, -10) - 120, 100);
        addChild(this.soundEffectLabel);
        this.soundEffectButton.texture = uiTexture;
        this.soundEffectButton.drawSprite(layoutOffsets, -10, 100, 5);
        // Any nonzero volume counts as on when choosing the starting face.
        if (SoundEffects.volume == 0) {
            this.soundEffectButton.setFrame(0);
            this.soundEffectButton.setText(TextTable.getText(187), 100);
        } else {
            this.soundEffectButton.setFrame(1);
            this.soundEffectButton.setText(TextTable.getText(186), 100);
        }
        addChild(this.soundEffectButton);
        this.soundEffectButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                if (SoundEffects.volume == 0) {
                    // Turning sound effects on always sets 70, so an earlier nonzero level is not
                    // restored; only the volume changes, with no playback call.
                    SoundEffects.volume = 70;
                    SettingsScene.this.soundEffectButton.setFrame(1);
                    SettingsScene.this.soundEffectButton.setText(TextTable.getText(186), 100);
                    return;
                }
                SoundEffects.volume = 0;
                SettingsScene.this.soundEffectButton.setFrame(0);
                SettingsScene.this.soundEffectButton.setText(TextTable.getText(187), 100);
            }
        });
        this.musicLabel.setText(TextTable.getText(185), 77);
        this.musicLabel.setFont(Renderer.defaultFont);
        this.musicLabel.setColor(49, 49, 49);
        this.musicLabel.draw(
                SpriteUtil.getX(layoutOffsets, -11),
                SpriteUtil.getY(layoutOffsets, -11) - 120, 100);
        addChild(this.musicLabel);
        this.musicButton.texture = uiTexture;
        this.musicButton.drawSprite(layoutOffsets, -11, 100, 5);
        if (MusicPlayer.volume == 0) {
            this.musicButton.setFrame(0);
            this.musicButton.setText(TextTable.getText(187), 100);
        } else {
            this.musicButton.setFrame(1);
            this.musicButton.setText(TextTable.getText(186), 100);
        }
        addChild(this.musicButton);
        this.musicButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                if (MusicPlayer.volume == 0) {
                    MusicPlayer.volume = 70;
                    // Unlike sound effects, music also starts or stops playback at once, so the
                    // change is heard without waiting for the next track.
                    MusicPlayer.playCurrent();
                    SettingsScene.this.musicButton.setFrame(1);
                    SettingsScene.this.musicButton.setText(TextTable.getText(186), 100);
                    return;
                }
                MusicPlayer.volume = 0;
                MusicPlayer.stopCurrent();
                SettingsScene.this.musicButton.setFrame(0);
                SettingsScene.this.musicButton.setText(TextTable.getText(187), 100);
            }
        });
        this.languageLabel.setText(TextTable.getText(188), 77);
        this.languageLabel.setFont(Renderer.defaultFont);
        this.languageLabel.setColor(49, 49, 49);
        this.languageLabel.draw(
                SpriteUtil.getX(layoutOffsets, -12),
                SpriteUtil.getY(layoutOffsets, -12) - 120, 100);
        addChild(this.languageLabel);
        this.languageButton.texture = uiTexture;
        this.languageButton.setFrame(2);
        this.languageButton.setText(TextTable.getText(1), 100);
        this.languageButton.drawSprite(layoutOffsets, -12, 100, 5);
        // The language button is enabled only when AccountState.defaultFlag is set; otherwise it
        // is marked disabled with frame 3, and resetLanguageState can later re-enable it.
        if (AccountState.defaultFlag) {
            this.languageButton.disabled = false;
            this.languageButton.setFrame(2);
        } else {
            this.languageButton.disabled = true;
            this.languageButton.setFrame(3);
        }
        addChild(this.languageButton);
        this.languageButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                GameContext.sceneNav.openScene(22);
            }
        });
        // Only in dev mode is a control button added, placed at x 768 and 180 past the y of layout
        // key -18, with a size taken from the texture's frame 0.
        if (GameContext.devMode) {
            this.mapControlButton.texture = uiTexture;
            this.mapControlButton.setBounds(
                    768,
                    SpriteUtil.getY(layoutOffsets, -18) + 180,
                    100, 5,
                    SpriteUtil.getWidth(uiTexture.getFrame(0)),
                    SpriteUtil.getHeight(uiTexture.getFrame(0)));
            this.mapControlButton.setFrame(2);
            this.mapControlButton.setText("Dev Control", 100);
            addChild(this.mapControlButton);
            this.mapControlButton.setListener(new ClickListener() {
                @Override
                public void onClick(int x, int y) {
                    GameContext.sceneNav.openScene(2);
                }
            });
        }
        this.renameButton.texture = uiTexture;
        this.renameButton.setFrame(2);
        this.renameButton.drawSprite(layoutOffsets, -13, 100, 5);
        this.renameButton.setText(TextTable.getText(193), 100);
        addChild(this.renameButton);
        this.renameButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                GameContext.sceneNav.goTo(40);
            }
        });
        this.accountLabel.setText(TextTable.getText(490), 77);
        this.accountLabel.setFont(Renderer.defaultFont);
        this.accountLabel.setColor(49, 49, 49);
        this.accountLabel.draw(
                SpriteUtil.getX(layoutOffsets, -14),
                SpriteUtil.getY(layoutOffsets, -14) - 120, 100);
        addChild(this.accountLabel);
        // Layout key of the next row; it becomes 16 when the bind button takes row 15. Example:
        // with bind shown, the sign-in row uses 16, service 17 and credits 18; without it they use
        // 15, 16 and 17.
        int switchColId = 15;
        this.switchAccountButton.texture = uiTexture;
        this.switchAccountButton.setFrame(0);
        this.switchAccountButton.drawSprite(layoutOffsets, -14, 100, 5);
        this.switchAccountButton.setText(TextTable.getText(491), 100);
        addChild(this.switchAccountButton);
        this.switchAccountButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                // The switch clears the tutorial skip flag, closes the dialog, sends command 4004,
                // sets the scene state to 30 and hides the game scene, in that order.
                TutorialState.skipRequested = false;
                GameContext.sceneNav.goTo(0);
                ServerCommandHandler.getInstance().sendSimple(4004);
                GameContext.gameContext.sceneState.setState(30);
                MainScene.gameScene.setHidden(true);
            }
        });
        // Login type 3, the type the dev text labels Guest, is the only one that shows the bind
        // button; for the others it is hidden.
        if (AccountState.getLoginType() == 3) {
            this.bindButton.texture = uiTexture;
            this.bindButton.setFrame(0);
            this.bindButton.drawSprite(layoutOffsets, -15, 100, 5);
            switchColId = 16;
            this.bindButton.setText(TextTable.getText(501), 100);
            addChild(this.bindButton);
            this.bindButton.setListener(new ClickListener() {
                @Override
                public void onClick(int x, int y) {
                    // The flag is cleared before opening scene 39.
                    AccountFlags.returnToSettings = false;
                    GameContext.sceneNav.goTo(39);
                }
            });
        } else {
            this.bindButton.setHidden(true);
        }
        this.googlePlayLabel.setText("Google Play Games", 77);
        this.googlePlayLabel.setFont(Renderer.defaultFont);
        this.googlePlayLabel.setColor(49, 49, 49);
        this.googlePlayLabel.draw(
                SpriteUtil.getX(layoutOffsets, -switchColId),
                SpriteUtil.getY(layoutOffsets, -switchColId) - 120, 100);
        addChild(this.googlePlayLabel);
        this.googlePlayGamesButton.texture = uiTexture;
        this.googlePlayGamesButton.drawSprite(layoutOffsets, -switchColId, 100, 5);
        int switchColId2 = switchColId + 1;
        addChild(this.googlePlayGamesButton);
        this.googlePlayGamesButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                // Signs out when connected and signs in otherwise; the button's face is not
                // changed here.
                if (GamesHelper.getInstance().isConnected()) {
                    GamesHelper.getInstance().signOut();
                } else {
                    GamesHelper.getInstance().signIn();
                }
            }
        });
        this.serviceButton.texture = uiTexture;
        this.serviceButton.setFrame(2);
        this.serviceButton.drawSprite(layoutOffsets, -switchColId2, 100, 5);
        int switchColId3 = switchColId2 + 1;
        this.serviceButton.setText(TextTable.getText(499), 100);
        addChild(this.serviceButton);
        this.serviceButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                // The dialog's first argument is the player's user ID as text, followed by three
                // text-table entries.
                Clock.getInstance().showDialog("" + ServerCommandHandler.getInstance().village.getUserInfo(true).getID(), TextTable.getText(413), TextTable.getText(514), TextTable.getText(515));
            }
        });
        this.creditsButton.texture = uiTexture;
        this.creditsButton.setFrame(2);
        this.creditsButton.drawSprite(layoutOffsets, -switchColId3, 100, 5);
        int switchColId4 = switchColId3 + 1;
        this.creditsButton.setText(TextTable.getText(194), 100);
        addChild(this.creditsButton);
        this.creditsButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                GameContext.sceneNav.goTo(37);
            }
        });
        if (GameContext.devMode) {
            // The dev label packs the player ID, experience and code, account info, frame rate,
            // device year, OS version, login type, two fixed server addresses with the active one
            // marked "(Yes)", the secondary flag, the device ID and texture sizes.
            String str = "Player ID: " + formatWithDashes("" + GameContext.attackerView.userInfo.getID());
            StringBuilder append = new StringBuilder().append(str).append(", exp: ");
            StringBuilder sb = new StringBuilder();
            // Experience is shown less 26, the offset the level table is read with.
            sb.append(GameContext.attackerView.userInfo.experience - 26);
            sb.append(" (");
            // Builds "Player ID: <id>, exp: <exp> (<code>)", then a newline and the account info;
            // the value builder sb is nested inside the outer builder.
            String text = append.append(sb.append(AccountState.defaultCode).toString()).append(")").toString() + "\n" + AccountState.getAccountInfo();
            if (Device.getInstance().is30Fps()) {
                text = text + ", 30fps";
            } else {
                text = text + ", 60fps";
            }
            String text2 = (text + ", DeviceYear:" + Device.getInstance().getDeviceYear()) + ", OS:" + Clock.getInstance().getOsVersion();
            if (AccountState.getLoginType() == 2) {
                text2 = text2 + ", login:FB";
            } else if (AccountState.getLoginType() == 1) {
                text2 = text2 + ", login:Google";
            } else if (AccountState.getLoginType() == 3) {
                text2 = text2 + ", login:Guest";
            } else {
                text2 = text2 + ", login:null";
            }
            String text3 = text2 + "\nhttps://backend-one.example/";
            if (Device.getInstance().getServerUrl().equals("https://backend-one.example/")) {
                text3 = text3 + "(Yes)";
            }
            String text4 = text3 + "\nhttps://backend-two.example/";
            if (Device.getInstance().getServerUrl().equals("https://backend-two.example/")) {
                text4 = text4 + "(Yes)";
            }
            String text5 = text4 + "\nApp Engine: " + AccountState.secondaryFlag;
            String text6 = text5 + "\nAndroid ID: " + Clock.getInstance().getAndroidId();
            // Shows what is left of the texture budget after the font cache's cost; the next line
            // shows that cost by itself.
            String text7 = text6 + "\nTotal Texture Size: " + (Device.textureBudget - FontCache.getInstance().getTotalCost());
            this.versionLabel.setText(text7 + "\nTotal Text Texture Size: " + FontCache.getInstance().getTotalCost(), 66);
            this.versionLabel.setFont(Renderer.defaultFont);
            this.versionLabel.setColor(255, 255, 255);
            // The dev label is white at y 350; the normal label is dark at y 2241, inside the tap
            // area that handleSecretTap checks.
            this.versionLabel.draw(768, 350, 100);
            addChild(this.versionLabel);
        } else {
            String text8 = "Player ID: " + formatWithDashes("" + GameContext.attackerView.userInfo.getID());
            this.versionLabel.setText((text8 + "\n" + AccountState.getAccountInfo()) + "", 66);
            this.versionLabel.setFont(Renderer.defaultFont);
            this.versionLabel.setColor(49, 49, 49);
            this.versionLabel.draw(768, 2241, 100);
            addChild(this.versionLabel);
        }
    }

    @Override
    void stop() {
        this.blackPanel.startFade(1, 10);
    }

    @Override
    void onShow() {
        this.blackPanel.startFade(1, 1);
    }

    // The fifth tap inside the version area tints the version label.
    public void onTap(int absX, int absY) {
        handleSecretTap(absX, absY);
    }

    public void handleSecretTap(int absX, int absY) {
        // The rectangle spans x 580 to 950 and y 2184 to 2306, which contains the normal label's
        // anchor (768, 2241). Taps past the fifth still count, but the colour is set only when the
        // count equals exactly 5.
        if (Device.inRect(absX, absY, 580, 2184, 950, 2306)) {
            secretTapCount++;
            if (secretTapCount == 5) {
                this.versionLabel.setColor(129, 129, 49);
            }
        }
    }

    // Splits the string into groups of four characters joined by dashes.
    private String formatWithDashes(String str) {
        StringBuffer accountStr = new StringBuffer();
        // The bound rounds up, so a partial last group is kept: "12345" gives two groups,
        // "1234-5", and an empty string gives "".
        for (int i = 0; i < (str.length() + 3) / 4; i++) {
            int start = i * 4;
            int end = (i + 1) * 4;
            // Using >= means the final group, full or not, gets no trailing dash: "12345678"
            // becomes "1234-5678".
            if (end >= str.length()) {
                accountStr.append(str.substring(start, str.length()));
            } else {
                accountStr.append(str.substring(start, end)).append("-");
            }
        }
        return accountStr.toString();
    }
}
