/*
 * Shows a locked list of language buttons and switches the game language when a supported language
 * other than the current one is tapped. languageOrder sets both the display order and the id each
 * button carries: button i shows language languageOrder[i] at layout entry -(10 + i). The close
 * button returns to scene 0 and the back button to scene 21. The scene adds itself to
 * MainScene.gameScene in start and fades itself in stop.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.SpriteUtil;
import com.calvora.gesture.Device;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UISlidingXPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.gl.Clock;

import java.util.HashMap;

public class LanguageScene extends BaseScene
{
    private Button backButton;
    private Button closeButton;
    private UISlidingXPanel languageList;
    public static short[][] layout;
    private Button[] languageButtons;
    private TextWidget titleLabel;
    /**
     * Language ids in display order; each of the 21 values from 0 to 20 appears once.
     */
    public static final int languageOrder[] = new int[]{
        0, 2, 1, 9, 7, 17, 18, 19, 20, 8,
        11, 5, 3, 4, 6, 13, 10, 14, 15, 16, 12
    };

    public LanguageScene(final String name)
    {
        super(name);
        backButton = new Button("Back");
        closeButton = new Button("Close");
        languageButtons = new Button[languageOrder.length];
        titleLabel = new TextWidget("Title");
        languageList = new UISlidingXPanel("Languages", false,
                50);

        // Button names come from Device.getLanguageName, while start sets the visible text from
        // Device.languageNames.
        for(int i = 0; i < languageOrder.length; i++)
            languageButtons[i] = new Button(Device.getInstance().getLanguageName(languageOrder[i]));
    }

    @Override
    public void onBackPressed()
    {
        GameContext.sceneManager.showScene(21);
    }

    @Override
    protected String getSceneName()
    {
        return "SceneLanguages";
    }

    @Override
    void start()
    {
        MainScene.gameScene.addChild(this);
        setTiles(layout);
        titleLabel.setText(TextTable.getText(188), 108);
        titleLabel.drawSprite(layout, -102, 100, 5);
        addChild(titleLabel);
        closeButton.texture = closeButtonImage;
        closeButton.drawSprite(layout, -101, 100, 5);
        addChild(closeButton);
        closeButton.setListener(new ClickListener() {
            @Override
            public void onClick(int arg0, int arg1) {
                GameContext.sceneManager.showScene(0);
            }
        });
        backButton.texture = backButtonImage;
        backButton.drawSprite(layout, -103, 100, 5);
        addChild(backButton);
        backButton.setListener(new ClickListener() {
            @Override
            public void onClick(int arg0, int arg1) {
                onBackPressed();
            }
        });


        languageList.positionTiles(layout, -5);
        languageList.setLocked(true);
        addChild(languageList);

        // The i < 26 bound never cuts the 21-entry order. Every button is re-enabled first, so
        // only the current language's button ends disabled, with frame 1; supported languages get
        // frame 2 and the rest frame 0.
        for(int i = 0; i < languageOrder.length && i < 26; i++)
        {
            languageButtons[i].texture = SettingsScene.uiTexture;
            // language 12 uses a smaller font size
            if(languageOrder[i] == 12)
                languageButtons[i].setText(Device.languageNames[languageOrder[i]], 80);
            else
                languageButtons[i].setText(Device.languageNames[languageOrder[i]], 90);
            languageButtons[i].draw(SpriteUtil.layoutX(layout, -(10 + i)), SpriteUtil.layoutY(layout, -(10 + i)), 100);
            languageButtons[i].disabled = false;
            if(languageOrder[i] == Device.getInstance().getCurrentLanguage())
            {
                languageButtons[i].setFrameIndex(1);
                languageButtons[i].disabled = true;
            }else if(Device.getInstance().isLanguageSupported(languageOrder[i])){
                languageButtons[i].setFrameIndex(2);
            }else
                languageButtons[i].setFrameIndex(0);
            // The language id goes into actionX; the listener acts only when its x argument
            // differs from the current language and is supported, so any other click does nothing.
            languageButtons[i].setActionX(languageOrder[i]);
            languageButtons[i].setListener(new ClickListener() {
                public void onClick(int x, int y)
                {
                    if (x != Device.getInstance().getCurrentLanguage())
                    {
                        if (Device.getInstance().isLanguageSupported(x))
                        {
                            // The event is logged before setLanguage, so Last Language still reads
                            // the old language; after the switch, the game transition starts and
                            // server command 4009 is sent.
                            HashMap map = new HashMap();
                            map.put("iOS", "false");
                            map.put("LocaleLanguageCode", Clock.getInstance().getLocaleLanguageCode());
                            map.put("Last Language", ((new StringBuilder()).append(Device.getInstance().getLanguageName(Device.getInstance().getCurrentLanguage())).toString()));
                            map.put("New Language", ((new StringBuilder()).append(Device.getInstance().getLanguageName(x)).toString()));
                            com.calvora.analytics.EventLogger.logEventWithParams("ChangeLanguage", map);
                            Device.getInstance().setLanguage(x);
                            GameContext.gameContext.beginGameTransition();
                            ServerCommandHandler.getInstance().sendSimple(4009);
                        }
                    }
                }
            });
            languageList.addChild(languageButtons[i]);
        }
    }

    @Override
    void stop()
    {
        // Fades the scene itself, since this scene is added to gameScene directly rather than
        // through a backdrop.
        startFade(1, 10);
    }
}
