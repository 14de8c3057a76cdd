/*
 * Shows the screen that follows a battle and sends that battle's report. drawSelf draws a title
 * and the troops used, then one of two layouts: two columns of names and resources when the attack
 * state is active, or a loot panel whose stars glide in along smoothed paths. start() sets up what
 * drawSelf reads: it rebuilds the static path tables and their clamp indices with
 * initPathTables(), stamps startTime, and wires the Continue, Home and Play Again buttons. When
 * mode is not 4 and the tutorial and attack flags allow it, start() also sets
 * CommandHandler.offset, sends the report and logs analytics; stop() fades the black overlay.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.ImageWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.curve.CurveSmoother;
import com.calvora.game.coc.CampState;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.game.coc.gae.cmd.CommandHandler;
import com.calvora.game.coc.packet.PlayerInfo;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.game.coc.ui.BattleCardBar;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.gesture.Device;
import com.calvora.gesture.IntGrid;
import com.calvora.gesture.StringTable;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;

import java.util.HashMap;

public class ServerSettings extends BaseScene
{
    /**
     * Frame table read through SpriteUtil with negative ids, -10 to -20 in drawSelf and -26 for
     * continueButton; it also tiles sceneLayer when the attack state is inactive.
     */
    public static short[][] layoutOffsets;
    
    /**
     * panelImage is drawn with frame 2 in the active layout, and with frame 0 or 1 in the other
     * layout depending on whether any star was won.
     */
    public static Image panelImage;
    public static Image homeButtonImage;
    /**
     * starImage is the sprite each of the three animated stars draws through drawImageRegion.
     */
    public static Image starImage;
    public static Image playAgainButtonImage;
    /**
     * Tick count stamped in start(); drawSelf subtracts it from Device.getTicks() to pick a path
     * row, so one tick moves a star one row.
     */
    public static int startTime;
    /**
     * Last row drawn for each star path: one before the first smoothed row that is exactly (0, 0).
     * drawSelf clamps its row here, so the star stops and stays at that row.
     */
    private static int goldMaxIndex;
    private static int waterMaxIndex;
    private static int elixirMaxIndex;
    /**
     * Passed unchanged as a field of the battle report in start(); it is not set in this class.
     */
    public static long battleDuration;
    /**
     * When non-null, the inactive layout shows it as timed red centred text in place of the loot
     * label and percent.
     */
    public static String errorMessage;
    
    /**
     * Smoothed grids filled by initPathTables from the offset arrays below. Of each *Alpha grid
     * only column 0 is read, as the last argument of drawImageRegion.
     */
    private static IntGrid goldPath = new IntGrid();
    private static IntGrid goldAlpha = new IntGrid();
    private static IntGrid waterPath = new IntGrid();
    private static IntGrid waterAlpha = new IntGrid();
    private static IntGrid elixirPath = new IntGrid();
    private static IntGrid elixirAlpha = new IntGrid();
    
    /**
     * Control points {x, y} for the first star. initPathTables adds (321, 634), so the repeated
     * rest row (-321, -634) becomes (0, 0), while the later rows one pixel off, such as (-320,
     * -634), become (1, 0).
     */
    private static int[][] goldPathOffsets = {
            {(-1139), (360)},
            {(-867), (350)},
            {(-645), (260)},
            {(-571), (231)},
            {(-456), (161)},
            {(-406), (149)},
            {(-346), (129)},
            {(-282), (95)},
            {(-229), (51)},
            {(-195), (-21)},
            {(-174), (-97)},
            {(-198), (-172)},
            {(-208), (-254)},
            {(-234), (-338)},
            {(-260), (-429)},
            {(-283), (-517)},
            {(-302), (-587)},
            {(-316), (-624)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-320), (-634)},
            {(-320), (-634)},
            {(-319), (-634)},
            {(-320), (-634)},
            {(-319), (-634)},
            {(-320), (-634)},
            {(-320), (-634)},
            {(-321), (-634)},
            {(-321), (-634)},
            {(-321), (-634)}
        };
    
    /**
     * Copied without a shift. Column 1 repeats the y of the matching goldPathOffsets row, and
     * column 0 falls from 408 to 100 and then briefly rises to 116 near the end.
     */
    private static int[][] goldAlphaOffsets = {
            {(408), (360)},
            {(384), (350)},
            {(370), (260)},
            {(348), (231)},
            {(329), (161)},
            {(305), (149)},
            {(283), (129)},
            {(255), (95)},
            {(235), (51)},
            {(216), (-21)},
            {(196), (-97)},
            {(175), (-172)},
            {(160), (-254)},
            {(142), (-338)},
            {(127), (-429)},
            {(116), (-517)},
            {(107), (-587)},
            {(102), (-624)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(103), (-634)},
            {(108), (-634)},
            {(114), (-634)},
            {(116), (-634)},
            {(114), (-634)},
            {(108), (-634)},
            {(103), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)}
        };
    
    /**
     * Second star's control points, shifted by (-4, +684): the rest row (4, -684) maps to (0, 0),
     * and the (4, -685) rows map to (0, -1).
     */
    private static int[][] waterPathOffsets = {
            {(-816), (382)},
            {(-591), (322)},
            {(-311), (196)},
            {(-239), (177)},
            {(-139), (103)},
            {(-110), (101)},
            {(-43), (87)},
            {(29), (61)},
            {(93), (13)},
            {(132), (-68)},
            {(131), (-149)},
            {(131), (-214)},
            {(112), (-303)},
            {(88), (-390)},
            {(64), (-479)},
            {(41), (-569)},
            {(23), (-637)},
            {(10), (-673)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-685)},
            {(4), (-685)},
            {(4), (-685)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)},
            {(4), (-684)}
        };
    
    /**
     * Unshifted like goldAlphaOffsets, with the same 36 rows as waterPathOffsets; column 1 again
     * repeats the path's y values.
     */
    private static int[][] waterAlphaOffsets = {
            {(501), (382)},
            {(484), (322)},
            {(457), (196)},
            {(423), (177)},
            {(393), (103)},
            {(380), (101)},
            {(345), (87)},
            {(320), (61)},
            {(285), (13)},
            {(261), (-68)},
            {(238), (-149)},
            {(215), (-214)},
            {(195), (-303)},
            {(169), (-390)},
            {(152), (-479)},
            {(138), (-569)},
            {(129), (-637)},
            {(123), (-673)},
            {(120), (-684)},
            {(120), (-684)},
            {(120), (-684)},
            {(120), (-684)},
            {(120), (-684)},
            {(120), (-684)},
            {(120), (-684)},
            {(120), (-684)},
            {(123), (-684)},
            {(130), (-684)},
            {(136), (-685)},
            {(139), (-685)},
            {(136), (-685)},
            {(130), (-684)},
            {(123), (-684)},
            {(120), (-684)},
            {(120), (-684)},
            {(120), (-684)}
        };
    
    /**
     * Third star's control points, shifted by (-327, +634), so the rest row (327, -634) maps to
     * (0, 0) and the (328, -634) rows map to (1, 0).
     */
    private static int[][] elixirPathOffsets = {
            {(-473), (347)},
            {(-218), (341)},
            {(2), (260)},
            {(76), (231)},
            {(191), (161)},
            {(241), (149)},
            {(301), (129)},
            {(365), (95)},
            {(418), (51)},
            {(452), (-21)},
            {(473), (-97)},
            {(449), (-172)},
            {(439), (-254)},
            {(413), (-338)},
            {(387), (-429)},
            {(364), (-517)},
            {(345), (-587)},
            {(331), (-624)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(328), (-634)},
            {(327), (-634)},
            {(328), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)},
            {(327), (-634)}
        };
        
    /**
     * Unshifted companion of elixirPathOffsets; column 1 repeats its y values and column 0 follows
     * the same run as goldAlphaOffsets.
     */
    private static int[][] elixirAlphaOffsets = {
            {(408), (347)},
            {(383), (341)},
            {(370), (260)},
            {(348), (231)},
            {(329), (161)},
            {(305), (149)},
            {(283), (129)},
            {(255), (95)},
            {(235), (51)},
            {(216), (-21)},
            {(196), (-97)},
            {(175), (-172)},
            {(160), (-254)},
            {(142), (-338)},
            {(127), (-429)},
            {(116), (-517)},
            {(107), (-587)},
            {(102), (-624)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(103), (-634)},
            {(108), (-634)},
            {(114), (-634)},
            {(116), (-634)},
            {(114), (-634)},
            {(108), (-634)},
            {(103), (-634)},
            {(100), (-634)},
            {(100), (-634)},
            {(100), (-634)}
        };
    
    /**
     * Shared handler from getInstance(); in this class its only use is sending the battle report
     * in start().
     */
    private ServerCommandHandler network;
    private Button homeButton;
    private Button continueButton;
    private Button playAgainButton;
    /**
     * Both spacers draw AttackHud.leftPanelFrame beside homeButton and playAgainButton, and only
     * the active layout shows them.
     */
    private ImageWidget rightSpacer;
    private ImageWidget leftSpacer;
    /**
     * Root of this scene's widgets. sceneLayer is added under it and the buttons under sceneLayer;
     * start() attaches it to MainScene.nameInput and stop() fades it.
     */
    private UIPanel blackOverlay; // Black
    private UIPanel sceneLayer; // Scene
    
    public ServerSettings( String name )
    {
	super( name );
	this.network = ServerCommandHandler.getInstance();
	this.homeButton = new Button( "Home" );
	this.continueButton = new Button( "home" );
	this.playAgainButton = new Button( "PlayAgain" );
	this.rightSpacer = new ImageWidget( "" );
	this.leftSpacer = new ImageWidget( "" );
	this.blackOverlay = new UIPanel( "Black" );
	this.sceneLayer = new UIPanel( "Scene" );
    }
    /**
     * This only sets endMode and opponentFound and plays sound 17. endMode is 3 when mode is 4 or
     * battleReference is non-zero, and 0 otherwise.
     */
    public void returnToVillage()
    {
	if ( GameContext.attackView.attackState.getMode() == 4 )
	{
	    OpponentState.endMode = 3;
	}
	else if ( GameContext.pendingTimeA != 0L )
	{
	    OpponentState.endMode = 3;
	}
	else
	{
	    OpponentState.endMode = 0;
	}
	OpponentState.opponentFound = true;
	// Continue and Home end here, and so does start() while the tutorial status is 100 or less.
	// Play Again sets scene state 17 directly instead, with opponentFound false.
	GameContext.sceneManager.setState( 17 );
    }
    
    static public void initPathTables()
    {
	// One scratch grid per table: it is refilled and passed to CurveSmoother.smooth with a step of
	// 1, which writes into the matching static grid.
	IntGrid grid = new IntGrid();
        
        grid.init( goldPathOffsets.length );
        // shift the offsets so that the resting point of the path lands on (0,0)
        for( int i = 0 ; i < goldPathOffsets.length ; i++ )
        {
            grid.data[i][0] = goldPathOffsets[i][0] + 321;
            grid.data[i][1] = goldPathOffsets[i][1] + 634;
        }
        
        // Smoothing runs on the shifted points, so the search below needs an exact (0, 0) in the
        // smoothed output, not in the raw table.
        CurveSmoother.smooth( grid, goldPath, 1 );
        
        // last index before the smoothed path reaches (0,0)
        for( int i = 0 ; i < goldPath.data.length ; i++ )
        {
            // Example: if smoothed row 19 is the first at (0, 0), i drops to 18 and goldMaxIndex
            // becomes 18. If row 0 is already (0, 0), the index becomes -1, and drawSelf then
            // never draws that star.
            if( goldPath.data[i][0] == 0 && goldPath.data[i][1] == 0 )
            {
                i--;
                goldMaxIndex = i;
                break;
            }
        }
        
        grid = new IntGrid();
        grid.init( goldAlphaOffsets.length );
        for( int i = 0 ; i < goldAlphaOffsets.length ; i++ )
        {
            // The companion table is smoothed but not shifted, so its column 0 reaches
            // drawImageRegion near its original values.
            grid.data[i][0] = goldAlphaOffsets[i][0];
            grid.data[i][1] = goldAlphaOffsets[i][1];
        }
        
        CurveSmoother.smooth( grid, goldAlpha, 1 );
        
        // Searching goldPath again after the reset gives the same index when a (0, 0) row exists.
        // If none exists, goldMaxIndex ends at 0 instead of keeping a value from an earlier
        // start().
        goldMaxIndex = 0;
        for( int i = 0 ; i < goldPath.data.length ; i++ )
        {
            if( goldPath.data[i][0] == 0 && goldPath.data[i][1] == 0 )
            {
                i--;
                goldMaxIndex = i;
                break;
            }
        }
        
        // Water follows the same steps as gold: shift, smooth, find the rest row, smooth the
        // companion table, then reset and search again.
        grid = new IntGrid();
        
        grid.init( waterPathOffsets.length );
        for( int i = 0 ; i < waterPathOffsets.length ; i++ )
        {
            grid.data[i][0] = waterPathOffsets[i][0] - 4;
            grid.data[i][1] = waterPathOffsets[i][1] + 684;
        }
        
        CurveSmoother.smooth( grid, waterPath, 1 );
        
        for( int i = 0 ; i < waterPath.data.length ; i++ )
        {
            if( waterPath.data[i][0] == 0 && waterPath.data[i][1] == 0 )
            {
                i--;
                waterMaxIndex = i;
                break;
            }
        }
        
        grid = new IntGrid();
        grid.init( waterAlphaOffsets.length );
        for( int i = 0 ; i < waterAlphaOffsets.length ; i++ )
        {
            grid.data[i][0] = waterAlphaOffsets[i][0];
            grid.data[i][1] = waterAlphaOffsets[i][1];
        }
        
        CurveSmoother.smooth( grid, waterAlpha, 1 );
        waterMaxIndex = 0;
        for( int i = 0 ; i < waterPath.data.length ; i++ )
        {
            if( waterPath.data[i][0] == 0 && waterPath.data[i][1] == 0 )
            {
                i--;
                waterMaxIndex = i;
                break;
            }
        }

        // Elixir repeats the same steps with its own shift of (-327, +634).
        grid = new IntGrid();
        
        grid.init( elixirPathOffsets.length );
        for( int i = 0 ; i < elixirPathOffsets.length ; i++ )
        {
            grid.data[i][0] = elixirPathOffsets[i][0] - 327;
            grid.data[i][1] = elixirPathOffsets[i][1] + 634;
        }
        
        CurveSmoother.smooth( grid, elixirPath, 1 );
        
        for( int i = 0 ; i < elixirPath.data.length ; i++ )
        {
            if( elixirPath.data[i][0] == 0 && elixirPath.data[i][1] == 0 )
            {
                i--;
                elixirMaxIndex = i;
                break;
            }
        }
        
        grid = new IntGrid();
        grid.init( elixirAlphaOffsets.length );
    
        for( int i = 0 ; i < elixirAlphaOffsets.length ; i++ )
        {
            grid.data[i][0] = elixirAlphaOffsets[i][0];
            grid.data[i][1] = elixirAlphaOffsets[i][1];
        }
        
        CurveSmoother.smooth( grid, elixirAlpha, 1 );
        elixirMaxIndex = 0;
        for( int i = 0 ; i < elixirPath.data.length ; i++ )
        {
            if( elixirPath.data[i][0] == 0 && elixirPath.data[i][1] == 0 )
            {
                i--;
                elixirMaxIndex = i;
                break;
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
    }
    /**
     * Empty, so the back key is ignored while this scene is up.
     */
    @Override
    protected void drawSelf( DrawCommand[] commands )
    {
	// ix first holds the left x of the troop row and is later reused as the gold star's path row;
	// xx serves the water and elixir stars.
	int ix, xx;
	
	// Nothing is drawn while tutorialStateActive.
	if ( !VillageScene.tutorialStateActive )
	{
	    // Title text
	    this.renderer.drawText( ( ( SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -19 ) + 0 ) ), ( ( SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -19 ) + 0 ) ), TextTable.getText( 129 ), 90.0F );
	    // Troops used
	    BattleCardBar battleCards = GameContext.getInstance().battleMap;
	    // Troop tiles start 480 left of frame -20's end x and step 160 across and 200 down, seven
	    // to a row. Example: the ninth drawn tile lands at column 1, row 1, that is ix + 160 and
	    // 200 lower.
	    ix = ( ( SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -20 ) - 480 ) );
	    int row = 0;
	    int col = 0;
	    for ( int i = 0; i < BattleCardBar.getSlotCount(); i++ )
	    {
		// A slot is drawn only if its type is neither 12345 nor 0, it was used at least once and
		// its type is not a weapon id. Skipped slots do not advance col, so the drawn tiles stay
		// packed.
		if ( battleCards.getCardType(i) != 12345 )
		{
		    if ( battleCards.getCardType(i) != 0 )
		    {
			if ( battleCards.getCardUsedCount(i) > 0 )
			{
			    if ( !BaseWeapon.isWeaponId(battleCards.getCardType(i)) )
			    {
				// Frame, icon and count share the tile's x. The icon's y comes from frameBottom
				// rather than frameEndY, and the "x" count sits 45 right and 65 up.
				this.renderer.drawImageScaled( commands, SceneTrainTroops.overviewFrameImage, ( ( col * 160 ) + ix ), ( ( SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -20 ) + ( row * 200 ) ) + 0 ), 0, 65.0F );
				this.renderer.drawImageScaled( commands, GameContext.getIconByCode(battleCards.getCardType(i)), ( ( col * 160 ) + ix ), ( ( SpriteUtil.frameBottom( ServerSettings.layoutOffsets, -20 ) + ( row * 200 ) ) + 0 ), 0, 87.0F );
				this.renderer.drawText( ( ( ( col * 160 ) + ix ) + 45 ), ( ( ( ( SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -20 ) + ( row * 200 ) ) + 0 ) - 65 ) ), ( "x" + battleCards.getCardUsedCount(i) ), 90.0F );
				col++;
				if ( col == 7 )
				{
				    row++;
				    col = 0;
				}
			    }
			}
		    }
		}
	    }
	    // Active layout: two columns, the left at x 30 to 160 and the right at x 1376 to 1506.
	    // Each has a heading, a count beside TopInfoPanel.countIcon, two name lines and gold and
	    // elixir amounts. Their y values are ChatButton or MainScene frames plus 932.
	    if ( GameContext.attackView.attackState.isActive() )
	    {
		this.renderer.drawImage( commands, ServerSettings.panelImage, SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -11 ), ( SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -11 ) - 100 ), 2 );
		this.renderer.drawLabelColored( 30, ( ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -15 ) + 932 ) - 250 ), TextTable.getText( 521 ), 90.0F, 254, 198, 77, 18 );
		this.renderer.drawImage( commands, TopInfoPanel.countIcon, 90, ( SpriteUtil.frameEndY( MainScene.layout, -60 ) + 932 ), 1 );
		this.renderer.drawText( 90, ( SpriteUtil.frameEndY( MainScene.layout, -60 ) + 932 ), ( "" + GameContext.attackView.attackState.mapTheme ), 100.0F );
		this.renderer.drawLabelAligned( Renderer.ALIGN_LEFT, 160, ( ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -11 ) + 932 ) - 65 ), StringTable.getInstance().translate( GameContext.attackView.attackState.opponentName ), 78.0F, 49, 49, 49, 18 );
		this.renderer.drawTextColored( 160, ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -11 ) + 932 ), GameContext.attackView.attackState.opponentClanName, 90.0F, 255, 18 );
		this.renderer.drawLabel( 30, ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -15 ) + 932 ), TextTable.getText( 125 ), 90.0F, 18 );
		// The left figures are resourceData totals minus the amounts shown on the right. Example:
		// 5000 gold in total with getGoldAmount() of 1200 shows 3800 on the left and 1200 on the
		// right.
		ResourceHud.getInstance().drawResourceTiered( commands, 0, GameContext.attackView.resourceData.getGold() - GameContext.attackView.getGoldAmount(), true, 50, ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -16 ) + 932 ), 90, 255, 100, 18, true );
		ResourceHud.getInstance().drawResourceTiered( commands, 1, GameContext.attackView.resourceData.getElixir() - GameContext.attackView.getElixirAmount(), true, 50, ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -17 ) + 932 ), 90, 255, 100, 18, true );
		this.renderer.drawLabelColored( 1506, ( ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -15 ) + 932 ) - 250 ), TextTable.getText( 520 ), 90.0F, 254, 198, 77, 34 );
		this.renderer.drawImage( commands, TopInfoPanel.countIcon, 1446, ( SpriteUtil.frameEndY( MainScene.layout, -60 ) + 932 ), 1 );
		this.renderer.drawText( 1446, ( SpriteUtil.frameEndY( MainScene.layout, -60 ) + 932 ), ( "" + GameContext.attackView.attackState.mapType ), 100.0F );
		this.renderer.drawLabelAligned( Renderer.ALIGN_LEFT, 1376, ( ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -11 ) + 932 ) - 65 ), StringTable.getInstance().translate( GameContext.attackView.attackState.clanName ), 78.0F, 49, 49, 49, 34 );
		this.renderer.drawTextColored( 1376, ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -11 ) + 932 ), GameContext.attackView.attackState.playerName, 90.0F, 255, 34 );
		this.renderer.drawLabel( 1506, ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -15 ) + 932 ), TextTable.getText( 519 ), 90.0F, 34 );
		ResourceHud.getInstance().drawResourceTiered( commands, 0, GameContext.attackView.getGoldAmount(), true, 1486, ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -16 ) + 932 ), 90, 255, 100, 34, true );
		ResourceHud.getInstance().drawResourceTiered( commands, 1, GameContext.attackView.getElixirAmount(), true, 1486, ( SpriteUtil.frameEndY( ChatButton.layoutOffsets, -17 ) + 932 ), 90, 255, 100, 34, true );
		this.renderer.drawLabel( 520, ( SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -12 ) + 400 ), TextTable.getText( 127 ), 100.0F, 34 );
		// In this layout the loot percent and the stars sit at fixed coordinates centred on x 768.
		this.renderer.drawText( 768, 1580, ( GameContext.attackView.lootPercent + "%" ), 108.0F );
		this.renderer.drawStars( commands, AttackHud.common, 768.0F, 1440.0F, GameContext.attackView.starCount, 0, 30.0F );
	    }
	    else
	    {
		// Inactive layout: panel frame 0 when at least one star was won, frame 1 otherwise.
		if ( GameContext.attackView.starCount > 0 )
		{
		    this.renderer.drawImage( commands, ServerSettings.panelImage, SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -11 ), SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -11 ), 0 );
		}
		else
		{
		    this.renderer.drawImage( commands, ServerSettings.panelImage, SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -11 ), SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -11 ), 1 );
		}
		if ( ServerSettings.errorMessage != null )
		{
		    this.renderer.drawTimedText( Renderer.ALIGN_CENTER, 768, 1165, ServerSettings.errorMessage, 100.0F, 255, 0, 0, 1500 );
		}
		else
		{
		    this.renderer.drawText( SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -12 ), SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -12 ), TextTable.getText( 127 ), 100.0F );
		    this.renderer.drawText( SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -13 ), SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -13 ), ( GameContext.attackView.lootPercent + "%" ), 108.0F );
		}
		this.renderer.drawText( SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -14 ), SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -14 ), TextTable.getText( 128 ), 90.0F );
		ResourceHud.getInstance().drawResourceTiered( commands, 0, GameContext.attackView.getGoldMax(), true, SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -15 ), SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -15 ), 100, 255, 100, 34, false );
		ResourceHud.getInstance().drawResourceTiered( commands, 1, GameContext.attackView.getElixirMax(), true, SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -17 ), SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -17 ), 100, 255, 100, 34, false );
		// Both labels print the same CommandHandler.offset, 50 right of the gold and elixir
		// amounts.
		this.renderer.drawLabel( ( SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -15 ) + 50 ), SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -15 ), ( "+" + CommandHandler.offset ), 100.0F, 16 );
		this.renderer.drawLabel( ( SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -17 ) + 50 ), SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -17 ), ( "+" + CommandHandler.offset ), 100.0F, 16 );
		if ( GameContext.attackView.starCount > 0 )
		{
		    // Star anchors are fixed: gold (336, 477), water (768, 400) and elixir (1197, 477).
		    // The smoothed path row is added to each anchor, and the stars start 0, 10 and 20
		    // ticks after startTime.
		    this.renderer.drawImage( commands, AttackHud.common, SpriteUtil.frameEndX( ServerSettings.layoutOffsets, -10 ), SpriteUtil.frameEndY( ServerSettings.layoutOffsets, -10 ), 0 );
		    // Example: 25 ticks after start, gold uses row 25 clamped to goldMaxIndex, water row
		    // 15 and elixir row 5. A negative row means that star has not appeared yet.
		    ix = ( Device.getTicks() - ServerSettings.startTime );
		    if ( ix > ServerSettings.goldMaxIndex )
		    {
			ix = ServerSettings.goldMaxIndex;
		    }
		    if ( ( ix > -1 ) && ( ix < ServerSettings.goldPath.data.length ) )
		    {
			// The sixth argument, (maxIndex - row) * 20, reaches 0 at the rest row; 5 rows before
			// it gives 100. The last argument is column 0 of the companion grid at the same row.
			this.renderer.drawImageRegion(commands, ServerSettings.starImage, ( ServerSettings.goldPath.data[ix][0] + 336 ), ( ServerSettings.goldPath.data[ix][1] + 477 ), 0, ( ( ServerSettings.goldMaxIndex - ix ) * 20 ), ServerSettings.goldAlpha.data[ix][0] );
		    }
		    if ( GameContext.attackView.starCount > 1 )
		    {
			xx = ( ( Device.getTicks() - ServerSettings.startTime ) - 10 );
			if ( xx > ServerSettings.waterMaxIndex )
			{
			    xx = ServerSettings.waterMaxIndex;
			}
			if ( ( xx > -1 ) && ( xx < ServerSettings.waterPath.data.length ) )
			{
			    this.renderer.drawImageRegion(commands, ServerSettings.starImage, ( ServerSettings.waterPath.data[xx][0] + 768 ), ( ServerSettings.waterPath.data[xx][1] + 400 ), 0, ( ( ServerSettings.waterMaxIndex - xx ) * 20 ), ServerSettings.waterAlpha.data[xx][0] );
			}
		    }
		    if ( GameContext.attackView.starCount > 2 )
		    {
			xx = ( ( Device.getTicks() - ServerSettings.startTime ) - 20 );
			if ( xx > ServerSettings.elixirMaxIndex )
			{
			    xx = ServerSettings.elixirMaxIndex;
			}
			if ( ( xx > -1 ) && ( xx < ServerSettings.elixirPath.data.length ) )
			{
			    this.renderer.drawImageRegion(commands, ServerSettings.starImage, ( ServerSettings.elixirPath.data[xx][0] + 1197 ), ( ServerSettings.elixirPath.data[xx][1] + 477 ), 0, ( ( ServerSettings.elixirMaxIndex - xx ) * 20 ), ServerSettings.elixirAlpha.data[xx][0] );
			}
		    }
		}
	    }
	}
    }
    @Override
    void start()
    {
	// The tables are rebuilt and startTime is stamped on every start, so the star animation begins
	// again at row 0 each time the scene opens.
	ServerSettings.initPathTables();
	ServerSettings.startTime = Device.getTicks();
	// The overlay always takes screenLayout. sceneLayer gets no tiles in the active layout and
	// layoutOffsets otherwise.
	this.blackOverlay.setTiles( screenLayout );
	if ( GameContext.attackView.attackState.isActive() )
	{
	    this.sceneLayer.setTiles( (short[][])null );
	}
	else
	{
	    this.sceneLayer.setTiles( ServerSettings.layoutOffsets );
	}
	this.blackOverlay.addChild( this.sceneLayer );
	this.continueButton.texture = ServerSettings.homeButtonImage;
	// continueButton is placed from frame -26 of layoutOffsets; the other widgets are placed from
	// the screen edges.
	this.continueButton.drawSprite(ServerSettings.layoutOffsets, -26, 100, 5 );
	this.continueButton.setText( TextTable.getText( 126 ), 90 );
	this.sceneLayer.addChild( this.continueButton );
	this.continueButton.setListener( new ClickListener() {
		@Override
		public void onScrolled( int x, int y )
		{
		    ServerSettings.this.returnToVillage();
		}
	    } );
	this.rightSpacer.frames = AttackHud.leftPanelFrame;
	// rightSpacer and homeButton share one spot, 180 right of the screen's right edge and 400
	// above its bottom; leftSpacer and playAgainButton mirror it on the left.
	this.rightSpacer.drawFrame( ( this.renderer.getScreenRight() + 180 ), ( this.renderer.getScreenBottom() - 400 ), 100, 5 );
	this.sceneLayer.addChild( this.rightSpacer );
	// Platform 13 takes the second home button image; any other platform takes the first.
	this.homeButton.texture = OpponentState.homeButtonImages[ ( Device.getDeviceInfo().getPlatform() == 13 ? 1: 0 ) ];
	this.homeButton.drawFrame( ( this.renderer.getScreenRight() + 180 ), ( this.renderer.getScreenBottom() - 400 ), 100, 5 );
	this.homeButton.setText( TextTable.getText( 122 ), 90 );
	this.homeButton.setTextOffset( 0, 115 );
	this.sceneLayer.addChild( this.homeButton );
	this.homeButton.setListener( new ClickListener() {
		@Override
		public void onScrolled( int x, int y )
		{
		    // Only the home button sets searchDone. Continue goes through the same return path
		    // without it.
		    OpponentState.searchDone = true;
		    ServerSettings.this.returnToVillage();
		}
	    } );
	this.leftSpacer.frames = AttackHud.leftPanelFrame;
	this.leftSpacer.drawFrame( ( this.renderer.getScreenLeft() - 180 ), ( this.renderer.getScreenBottom() - 400 ), 100, 5 );
	this.sceneLayer.addChild( this.leftSpacer );
	this.playAgainButton.texture = ServerSettings.playAgainButtonImage;
	this.playAgainButton.drawFrame( ( this.renderer.getScreenLeft() - 180 ), ( this.renderer.getScreenBottom() - 400 ), 100, 5 );
	this.sceneLayer.addChild( this.playAgainButton );
	this.playAgainButton.setListener( new ClickListener() {
		@Override
		public void onScrolled( int x, int y )
		{
		    // Play Again clears opponentFound, undoing any earlier returnToVillage.
		    // GameStatusScreen.clear() runs last, after the state and actions are written.
		    GameContext.getInstance().onBattleEnd( -2L );
		    VillageScene.gameState.setState(1);
		    OpponentState.opponentFound = false;
		    GameContext.sceneManager.setState( 17 );
		    GameContext.attackView.attackState.saveActions( false, PlayerInfo.sharedLabel );
		    // Prepared, as the log's Replay leaves it, so the loaded recording plays again.
		    GameContext.attackView.attackState.setPrepared();
		    GameStatusScreen.getInstance().clear();
		}
	    } );
	// The two layouts show disjoint widgets: Continue alone in the inactive layout, and Home, Play
	// Again and both spacers in the active one.
	if ( GameContext.attackView.attackState.isActive() )
	{
	    this.continueButton.setHidden( true );
	    this.homeButton.setHidden( false );
	    this.playAgainButton.setHidden( false );
	    this.rightSpacer.setHidden( false );
	    this.leftSpacer.setHidden( false );
	}
	else
	{
	    this.continueButton.setHidden( false );
	    this.homeButton.setHidden( true );
	    this.playAgainButton.setHidden( true );
	    this.rightSpacer.setHidden( true );
	    this.leftSpacer.setHidden( true );
	}
	// The scene itself joins sceneLayer after the buttons, and blackOverlay is attached to
	// MainScene.nameInput only once its whole tree is built.
	this.sceneLayer.addChild( this );
	MainScene.nameInput.addChild( this.blackOverlay );
	// While tutorialStateActive, drawSelf draws nothing. Tutorial status above 100 hides the overlay; otherwise
	// the scene returns at once. Either way the report code below still runs.
	if ( VillageScene.tutorialStateActive )
	{
	    if ( TutorialState.getStatus() > 100 )
	    {
		this.blackOverlay.setHidden( true );
	    }
	    else
	    {
		this.returnToVillage();
	    }
	}
	// Send battle report (if not in mode 4)
	BattleCardBar battleCards = GameContext.getInstance().battleMap;
	// Every slot is included here, even unused, empty and weapon slots that the troop row in
	// drawSelf skips. Example: counts 3, 0, 5 build "3/0/5/", and the trim below gives "3/0/5".
	String troopCount = new String();
	for ( int i = 0; i < BattleCardBar.getSlotCount(); i++ )
	{
	    troopCount = ( troopCount + battleCards.cardUsedCounts[i] + "/" );
	}
	// This needs at least one slot: with no "/", lastIndexOf returns -1 and substring(0, -1)
	// throws StringIndexOutOfBoundsException.
	troopCount = troopCount.substring( 0, troopCount.lastIndexOf("/") );
	// The multiply comes before the integer divide. 900 looted with 2 stars gives 600, and 1000
	// with 1 star gives 333. Zero stars uses trophyLoss instead.
	int lootedGold = GameContext.attackView.starCount > 0? ( ( GameContext.attackView.trophyGain * GameContext.attackView.starCount ) / 3 ): GameContext.attackView.trophyLoss;
	// In mode 4 both the report and the analytics are skipped. The report also needs tutorialStateActive false,
	// tutorialFlowActive false and sessionMode 0.
	if ( GameContext.attackView.attackState.getMode() != 4 )
	{
	    if ( !VillageScene.tutorialStateActive )
	    {
		if ( !VillageScene.tutorialFlowActive )
		{
                    if ( GameContext.attackFlag == 0 )
                    {
                        // The action buffer is taken first; offset is the bonus CommandHandler gives
                        // for the same destruction and league. drawSelf shows offset in the "+"
                        // labels. When the report is skipped, offset keeps its previous value.
                        String buffer = GameContext.attackView.attackState.saveActions( true, null );
                        GameContext.attackerView.userInfo.updateLeague();
                        CommandHandler.offset = BattleLogEntity.calculateLoot(GameContext.attackView.lootPercent, GameContext.attackerView.userInfo.league);
                        // The same selectedIndex is sent in the report below.
                        CampState.getInstance().slotEnabled[CampState.selectedIndex] = true;
                        this.network.sendBattleReport(7002, GameContext.attackView.userInfo.getID(), Clock.now(), GameContext.attackView.lootPercent, GameContext.attackView.getGoldMax(), GameContext.attackView.getElixirMax(), lootedGold, troopCount, GameContext.attackView.starCount, battleDuration, CampState.selectedIndex, buffer);
                    }
		}
	    }
        
            // BattleLog analytics event
            if( GameContext.areAllFlagsSet() )
            {
                // The analytics need only a mode other than 4 and areAllFlagsSet(); unlike the
                // report, they ignore the tutorial flags and attackFlag.
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("Attacker Base Level", ( String.valueOf( GameContext.attackerView.villageData.townHallLevel ) ) );
                paramsMap.put("Defender Base Level", ( String.valueOf( GameContext.attackView.villageData.townHallLevel ) ) );
                paramsMap.put("Loot Gold", ( String.valueOf( GameContext.attackView.getGoldMax() ) ) );
                paramsMap.put("Loot Water", ( String.valueOf( GameContext.attackView.getElixirMax() ) ) );
                paramsMap.put("Trophies After Battle", ( String.valueOf( GameContext.attackerView.userInfo.trophies ) ) );
                paramsMap.put("Stars", ( String.valueOf( GameContext.attackView.starCount ) ) );
                // Integer division by 60: an elapsed value of 5400 is logged as "90", and 59 as
                // "0".
                paramsMap.put("Battle time in seconds", ( String.valueOf( GameContext.attackView.getElapsedTime() / 60 ) ) );
                EventLogger.logEventWithParams("BattleLog", paramsMap);
            
                // Star counts 0 to 3 each get their own event; any other value, negative or above
                // 3, falls to BattleLogXStar.
                switch(GameContext.attackView.starCount) {
                    case 0:
                        EventLogger.logEvent("BattleLog0Star");
                    break;
                    case 1:
                        EventLogger.logEvent("BattleLog1Star");
                    break;
                    case 2:
                        EventLogger.logEvent("BattleLog2Star");
                    break;
                    case 3:
                        EventLogger.logEvent("BattleLog3Star");
                    break;
                    default:
                        EventLogger.logEvent("BattleLogXStar");
                    break;
                }
            }
	}
    }
    @Override
    void stop()
    {
	// Only blackOverlay gets the fade here; stop() does not detach it from MainScene.nameInput.
	this.blackOverlay.startFade( 1, 10 );
    }
}
