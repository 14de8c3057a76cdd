/*
 * A one-shot animated sparkle whose battle id selects its texture, draw size and frame count
 * through three switches; unknown ids get no texture, size 100 and one frame. The constructor
 * stores the id in type before resolving the texture, jitters the spawn point on each axis, and
 * lifts one id by 200 on z. updateAI advances frame until it equals the frame count and then sets
 * status 7. render draws that frame with a blend chosen by whether the texture is one of the two
 * locally created images.
 */
package com.calvora.game.coc.entity.particle;

import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.gl.DrawCommand;

import javax.microedition.khronos.opengles.GL10;

public class Sparkle extends BattleUnit
{
    public static Image          baseTexture,
                                 texture1,
                                 texture2,
                                 texture3,
                                 texture4,
                                 texture5,
                                 texture6,
                                 texture8;
    /**
     * These two are created here, unlike the other textures, and render and getSpeedFactor compare
     * against them by identity.
     */
    public static Image          blankTexture     = new Image(),
                                 noneTexture      = new Image();
    private int                  frame,
                                         type;
    private Image                texture;
    
    public Sparkle(VillageScene vSController, int battleID, int direction, float xOffset, float yOffset, float zOffset)
    {
        super(vSController, battleID, direction);
        type = battleID;
        // The remainder keeps each jitter within -2 to 2 of the given offset.
        x = xOffset + (utils.nextInt() % 3);
        y = yOffset + (utils.nextInt() % 3);
        z = zOffset + (utils.nextInt() % 3);
        // This must follow the type assignment, since getTexture switches on type.
        texture = getTexture();
        
        if (battleID == 51050000)
        {
            // This id also gets 56 extra in getSpeedFactor, size 100 and 39 frames.
            z += 200;
        }
    }
    
    
    @Override
    public int getType()
    {
        return 256;
    }
    
    
    @Override
    public void render(DrawCommand[] drawCmds, float startX, float startY, int colR, int colG, int colB,
            int drawOffset)
    {
        // A null texture, which comes from an unknown id, draws nothing, and updateAI still ends
        // the sparkle after its one frame. The two local images are drawn with standard alpha
        // blending, and every other texture uses GL_ONE with GL_ONE_MINUS_SRC_COLOR. drawOffset
        // fills the alpha argument.
        if (texture != null)
            if ((texture == blankTexture) || (texture == noneTexture))
                spriteLoader.drawSprite(
                        drawCmds,
                        texture,
                        startX,
                        startY,
                        frame,
                        colR,
                        colG,
                        colB,
                        drawOffset,
                        GL10.GL_SRC_ALPHA,
                        GL10.GL_ONE_MINUS_SRC_ALPHA,
                        0,
                        getSize());
            else
                spriteLoader.drawSprite(
                        drawCmds,
                        texture,
                        startX,
                        startY,
                        frame,
                        colR,
                        colG,
                        colB,
                        drawOffset,
                        GL10.GL_ONE,
                        GL10.GL_ONE_MINUS_SRC_COLOR,
                        0,
                        getSize());
    }
    
    
    @Override
    public int getSpeedFactor()
    {
        // The speed is 8 for regular textures and 4 for the two local images. The id lifted on z
        // adds 56, giving 64.
        int speed = (texture != blankTexture) && (texture != noneTexture) ? 8 : 4;
        
        if (type == 51050000)
        {
            speed += 56;
        }
        return speed;
    }
    
    
    @Override
    protected void updateAI()
    {
        frame++;
        // frame starts at 0, so an unknown id, whose frame count is 1, ends on its first update.
        if (frame == getFrameCount())
        {
            setStatus(7);
        }
    }
    
    
    private int getSize()
    {
        // Ids whose case only breaks keep this 120, and ids not listed get 100.
        int size = 120;
        switch (type)
        {
            case 51000000:
                size = 160;
                break;
            case 51010000:
                break;
            case 51020000:
                size = 100;
                break;
            case 51030000:
                size = 75;
                break;
            case 51040000:
                size = 150;
                break;
            case 51050000:
                size = 100;
                break;
            case 51070000:
                size = 80;
                break;
            case 51080000:
                size = 200;
                break;
            case 51090000:
                size = 150;
                break;
            case 51100000:
                break;
            default:
                size = 100;
        }
        return size;
    }
    
    
    private Image getTexture()
    {
        Image tex;
        switch (type)
        {
            case 51000000:
                tex = baseTexture;
                break;
            case 51010000:
                tex = texture1;
                break;
            case 51020000:
                tex = texture2;
                break;
            case 51030000:
                tex = texture3;
                break;
            case 51040000:
                tex = texture4;
                break;
            case 51050000:
                tex = texture5;
                break;
            case 51070000:
                tex = texture6;
                break;
            case 51080000:
                tex = blankTexture;
                break;
            case 51090000:
                tex = texture8;
                break;
            case 51100000:
                tex = noneTexture;
                break;
            default:
                tex = null;
        }
        return tex;
    }
    
    
    private int getFrameCount()
    {
        // Ids whose case only breaks keep 18 frames, and unlisted ids get 1.
        int particleFrames = 18;
        
        switch (type)
        {
            case 51000000:
                particleFrames = 11;
                break;
            case 51010000:
                break;
            case 51020000:
                break;
            case 51030000:
                break;
            case 51040000:
                break;
            case 51050000:
                particleFrames = 39;
                break;
            case 51070000:
                break;
            case 51080000:
                particleFrames = 57;
                break;
            case 51090000:
                particleFrames = 44;
                break;
            case 51100000:
                particleFrames = 46;
                break;
            default:
                particleFrames = 1;
        }
        return particleFrames;
    }
    
    
    @Override
    public final int getBarHeight()
    {
        return 0;
    }
    
    
    @Override
    public int getTileWidth()
    {
        return 0;
    }
}
