package unnamed;

public class GameData
{
    public static short baseValue;             // set by the long header of a sprite bank
    public static SpriteBank layers[];         // the sprite banks
    public static int currentLayer;            // the bank SpriteObject draws from
}
