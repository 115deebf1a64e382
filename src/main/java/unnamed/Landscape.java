/*
 * Draws a pseudo-3D road scene with scenery sprites, a fog-banded background and a sky strip.
 * loadConfig cuts each of the two ground images into rows prescaled to every width from 1 to
 * sliceCount-1, and init sorts level entries into spawn ranges and a list of placed objects. Each
 * draw call keeps a 15-slot ring of road edge points spaced 100 units (16.16 fixed point) apart.
 * It transforms those points into camera space and paints 13 segments from far to near as rows of
 * ground slices. It also spawns and culls RoadObject instances in sprites, draws them last to
 * first, and then hands over to world.draw. Road positions wrap at roadModel.loopLength, and
 * isNear and wrap handle that wrapping.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Landscape {
    /**
     * Supplies road points, loopLength and nearRange; it is set in init and must be set before
     * draw runs.
     */
    public Track          roadModel;
    // Road geometry sample slots
    private Vec3[]        baseVecs   = new Vec3[15];   // road centre points
    private Vec3[]        leftVecs   = new Vec3[15];   // road edge points
    private Vec3[]        rightVecs  = new Vec3[15];   // edge points mirrored across the centre
    // View-space counterparts
    private Vec3[]        leftViewVecs  = new Vec3[15];   // transformed leftVecs
    private Vec3[]        rightViewVecs = new Vec3[15];   // transformed rightVecs
    /**
     * Collects placed entries during init and is cleared at the end of init, once they have been
     * copied into roadInfo.
     */
    public static Vector    roadPoints = new Vector();
    private int           backColor;          // clear / sky colour
    private int           fogColor1;
    private int           fogColor2;
    /**
     * Sprite table indexed by objectData[type][0] and by roadInfo[n][2]; a null entry stops its
     * typed object from spawning.
     */
    public static CarModel[] objectSprites;
    public static int      drawDistance = 100;
    /**
     * These defaults are replaced in init by one sorted array per object type, which draw reads as
     * consecutive start/end pairs.
     */
    private long[][] spawnRanges = new long[][]{{111411200L, 262144000L, 327680000L, 393216000L},
            {131072000L, 196608000L, 262144000L, 458752000L, 655360000L, 983040000L}};
    /**
     * Each row holds the sprite index, the spawn step, the lateral offset and the side code; init
     * replaces it with the rows read from config.
     */
    private int[][]       objectData = new int[][]{

            {46, 400, 150, 2},{48, 200, 0, 1},
    };
    public CarController        world;
    /**
     * Spawn cursor for each object type in road units; init sets every cursor to
     * controller.startDistance.
     */
    private long[] objectPositions = new long[]{98304000L};
    /**
     * -999 means no segment has been projected yet this frame, so the first drawn segment projects
     * its own far edge.
     */
    private int prevLeftX = -999;
    private int prevRightX = -999;
    private int prevNearY = -999;
    /**
     * Road position 400 units behind the car, wrapped; the nearest ring slot is pinned to it each
     * frame.
     */
    private long windowStart;
    private long farPos;
    public Matrix4 transform = new Matrix4();
    private long scaleX;
    private long scaleY;
    private long lastTime;
    /**
     * Index of the next placed entry in roadInfo to spawn; it advances cyclically.
     */
    private int roadIndex;
    private int  groundFrame;
    private boolean firstFrame;
    private static Vec3 cameraOffset;
    private Vec3 cameraPos;
    private Vec3 farPoint;
    /**
     * Placed entries {position, lateral offset, sprite index}, sorted ascending by position in
     * init.
     */
    private int[][] roadInfo;
    static {
        cameraOffset = new Vec3();
        skyLayers = null;
    }

    /**
     * Position whose passing by windowStart triggers the next refill of a ring slot.
     */
    private long         nextSlotPos;
    /**
     * Ring slot nearest the camera; -1 until the first draw fills all 15 slots.
     */
    private int          slotIndex;

    /**
     * Number of ground slices per texture; slice index equals drawn half-width in pixels.
     */
    private static int sliceCount = 220;
    public static final int screenWidth;
    public static final int screenHeight;
    private static int viewBottom;
    private static int centerY;
    private static int centerX;
    private static int halfHeight;

    private Image[][] groundImages;
    /**
     * Picks sliceCount from the screen width; a width other than 176, 240 or 320 keeps the current
     * static value.
     */
    public Landscape() {
        slotIndex = -1;
        farPoint = new Vec3();
        cameraPos = new Vec3();
        roadInfo=null;
        if(UiConfig.screenWidth==176){
            sliceCount=220;
        }else if(UiConfig.screenWidth==240){
            sliceCount=330;
        }
        else if(UiConfig.screenWidth==320){
            sliceCount=240;
        }
      // Image slices for each ground texture
        groundImages = new Image[2][sliceCount];
        objectSprites = new CarModel[128];
    }
  static  {
        // Screen constants are captured once at class load, so UiConfig must already hold the
        // screen size by then.
        screenWidth = UiConfig.screenWidth;
        screenHeight = UiConfig.screenHeight;
        viewBottom =  screenHeight;
        // Horizon centre sits 20 pixels below mid-screen.
        centerY = 20 + screenHeight / 2;
        centerX = screenWidth / 2;
        halfHeight = screenHeight / 2;
    }

    /**
     * Reads the colour settings, then builds the ground slice tables that draw indexes by half
     * road width.
     */
    public final void loadConfig(ConfigReader config) {
        int i = 0;

        config.readSection("RColor");
        RoadObject.fogEnabled = config.readInt("Fog");
        backColor = config.readInt("BColor");
        config.readInt("RColor1");
        config.readInt("RColor2");
        fogColor1 = config.readInt("FColor1");
        fogColor2 = config.readInt("FColor2");
        Image[] groundImages = new Image[2];
        this. groundImages = new Image[2][sliceCount];
        try{
        for(i = 0;i < 2;i++) {
            groundImages[i] = ImageUtil.loadImage("ground" + (i+1),ImageUtil.RAW_MODE);
            int imageWidth = groundImages[i].getWidth();
            int imageHeight = groundImages[i].getHeight();
            Image tempImage = Image.createImage(imageWidth, 1);
            Graphics tempGraphics = tempImage.getGraphics();

            // Source rows per slice, with 8 fractional bits; for example, height 110 and
            // sliceCount 220 gives (110<<8)/220 = 128.
            int sliceHeight = (imageHeight << 8) / sliceCount;

        // Slice j copies source row (j*sliceHeight)>>8 into a 1-pixel strip and scales it to width
        // j; with 128, j=200 reads row 100. Index 0 is never built, which is why draw requires
        // slice >= 1.
        for(int j=sliceCount-1;j>0;j--){

                 int srcY = (j * sliceHeight) >> 8;
                tempGraphics.setClip(0,0,imageWidth,1);
                tempGraphics.drawImage(groundImages[i], 0, -srcY, 0);
                this.groundImages[i][j] = ImageUtil.scaleImage(tempImage, j, 1, 0);
            }

            groundImages[i]=null;
            System.gc();
        }
        }catch (Exception e){

        }
        System.gc();
    }

    /**
     * Resets the frame state, reads the object types, converts each level entry into road
     * coordinates and splits the entries into typed spawn ranges and placed objects.
     */
    public final void init(Track track, ConfigReader config, CarController controller) {
        prevLeftX = -999;
        prevRightX = -999;
        prevNearY=-999;
    world = controller;
    sprites = new Vector();
    roadPoints = new Vector();
    System.gc();
    // Row i of objectData comes from key "obj"+i, and its column 0 is matched against entry type
    // codes below.
    int objectTypeCount = config.readInt("amont");
    objectData = new int[objectTypeCount][];

    int i;
    for(i = 0; i < objectTypeCount; ++i) {
        objectData[i] = config.readIntArray("obj" + i);
    }

    objectPositions = new long[objectTypeCount];

    for(i = 0; i < objectPositions.length; ++i) {
        objectPositions[i] = controller.startDistance;
    }

    Vector[] objectLists = new Vector[objectTypeCount];

    for(i = 0; i < objectTypeCount; ++i) {
        objectLists[i] = new Vector();
    }

    roadModel = track;
    int trackIndex = 0;
    roadIndex = 0;

    for(i = 0; i < 15; ++i) {
        baseVecs[i] = new Vec3();
        leftVecs[i] = new Vec3();
        rightVecs[i] = new Vec3();
        leftViewVecs[i] = new Vec3();
        rightViewVecs[i] = new Vec3();
    }

    // Projection scale derived from the view angle
    long fovScale = 4294967296L / FixedMath.tan(25735L);
    scaleY = halfHeight * fovScale;
    scaleX = centerX * fovScale;
    sprites = new Vector();
    System.out.println("TiledLandscape.roadinfo" + LevelConfig.roadInfo.length);
    roadInfo = new int[LevelConfig.roadInfo.length][3];

   for(int j=0;j<LevelConfig.roadInfo.length;j++) {

        try {
            // trackIndex carries over between entries, so each lookup starts from the segment
            // found for the previous entry.
            long roadPos = track.positionToDistance((long)LevelConfig.roadInfo[j][0] << 16, (long)LevelConfig.roadInfo[j][2] << 16, trackIndex);
            trackIndex = track.segmentAt(roadPos, trackIndex);
            int[] entry = new int[3];
            entry[0] = (int)(roadPos >> 16);
            entry[1] = (int)(track.lateralOffsetAt((long)LevelConfig.roadInfo[j][0] << 16, (long)LevelConfig.roadInfo[j][2] << 16, trackIndex) >> 16);
            entry[2] = LevelConfig.roadInfo[j][3];
            // Type codes above 300 go to LevelConfig.addObject with the code reduced modulo 300,
            // so 305 becomes 5.
            if (entry[2] > 300) {
                try {
                    LevelConfig.addObject(entry[2] % 300, entry[0], entry[1]);
                } catch (Exception e) {
                    System.out.println("ParseModelParseModel");
                    e.printStackTrace();
                }
            } else {
                try {
                    byte typeIndex = 99;

                    for (byte type = 0; type < objectTypeCount; ++type) {
                        if (objectData[type][0] == entry[2]) {
                            typeIndex = type;
                            break;
                        }
                    }

                    // A code with no matching objectData row becomes a placed object, but only if
                    // its lateral offset is at most 550.
                    if (typeIndex == 99) {
                        if (entry[1] <= 550) {
                            roadPoints.addElement(entry);
                        }
                    } else {
                        objectLists[typeIndex].addElement(entry);
                    }
                } catch (Exception ex) {
                    System.out.println("errro");
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("errro" + j);
            e.printStackTrace();
        }
    }
        roadInfo = new int[roadPoints.size()][];

    for(int j = 0;j < roadPoints.size(); ++j) {
        roadInfo[j] = (int[])roadPoints.elementAt(j);
    }

        // Sort road objects by position
        int sorted = 0;
     int[] swap;
    for(int pass = 0; pass < roadInfo.length - 1; ++pass) {
        for(int k = sorted; k < roadInfo.length - 1; ++k) {
            if(roadInfo[sorted][0] > roadInfo[k + 1][0]) {
              swap = roadInfo[sorted];
                roadInfo[sorted] = roadInfo[k + 1];
                roadInfo[k + 1] = swap;
            }
        }

        ++sorted;
    }


    roadPoints = null;
    // Each type's entry positions become 16.16 distances that are paired as start/end after
    // sorting.
    spawnRanges = new long[objectTypeCount][];

    for(i = 0; i < objectTypeCount; ++i) {
        spawnRanges[i] = new long[objectLists[i].size()];

        for(int k = 0; k < spawnRanges[i].length; ++k) {
            spawnRanges[i][k] = (long)((int[])objectLists[i].elementAt(k))[0] << 16;
        }
    }

    // Same exchange sort as above, ascending, so entries 0,1 then 2,3 form ordered ranges.
    for(i = 0; i < spawnRanges.length; ++i) {
        int first = 0;

        for(sorted = 0; sorted < spawnRanges[i].length - 1; ++sorted) {
            for(int k = first; k < spawnRanges[i].length - 1; ++k) {
                if(spawnRanges[i][first] > spawnRanges[i][k + 1]) {
                    long swapValue = spawnRanges[i][first];
                    spawnRanges[i][first] = spawnRanges[i][k + 1];
                    spawnRanges[i][k + 1] = swapValue;
                }
            }

            ++first;
        }
    }

        LevelConfig.roadInfo = null;
        System.gc();
    }

   /**
    * Reads the sky count and loads one AnimatedSprite with a PNG display image per layer; a layer
    * that fails to load stays null.
    */
   public static void loadSkies(ConfigReader config) {
       int skyCount;
       int index ;
       // A count of 1 reads scalar keys, a count above 1 reads array keys, and a count of 0 or
       // less loads no layers and leaves skyLayers unchanged.
       if((skyCount = config.readInt("skynum")) == 1) {
        config.readInt("loc");
        config.readInt("moveSpd");
        config.readInt("frame");
    }
       else {
        if (skyCount <= 1){
            skyCount = 0;

        }
           else {
               config.readIntArray("loc");
               config.readIntArray("moveSpd");
               config.readIntArray("frame");
    }}

        String prefix = "skyfn";
        if(skyCount != 0) {
        skyLayers = new AnimatedSprite[skyCount];
        index = 0;

        for(; index < skyCount; ++index) {
            String fileName = config.readString(prefix + (index+1));
            if (skyLayers != null) {
                try {
                AnimatedSprite sky = new AnimatedSprite(fileName, ImageUtil.RAW_MODE);
              try {
                 sky.displayImage =Image.createImage("/" + fileName + ".png");
                    } catch (Exception ex) {
                    }
                skyLayers[index] = sky;
                } catch (Exception ex) {
                }
            }
        }
    }
    }



/**
 * Fills ring slot slotIdx with the centre, one edge at roadWidth and the mirrored edge; for
 * example, centre x 10 and edge x 14 give a right x of 6.
 */
private void updateSlot(long roadPos, int slotIdx, long roadWidth) {

            // Read road centre point for this slot
         baseVecs[slotIdx].set(roadModel.pointAt(roadPos, 0, world.segment));

         // Read displaced edge point
         leftVecs[slotIdx].set(roadModel.pointAt(roadPos, roadWidth, world.segment));

        // Mirror: right = 2 * centre - left
         rightVecs[slotIdx].set(baseVecs[slotIdx]);
     rightVecs[slotIdx].add(baseVecs[slotIdx]);
        rightVecs[slotIdx].subtract(leftVecs[slotIdx]);
    }

    /**
     * Per-frame render; it expects init to have run and sprites to exist, and it ends by calling
     * world.draw.
     */
    public final void draw(Graphics graphics) {

            // ---------------------------------------------------------
            // Per-frame timing
            // ---------------------------------------------------------
        long now = System.currentTimeMillis();
    if (lastTime == 0) {
        lastTime = now;
    }
    lastTime = now;
            // Rendering window start (wrapped road position behind the car)
            windowStart = wrap(world.distance - 26214400L);

            // Far clip plane (wrapped position ahead)
            farPos = wrap(windowStart + 78643200L);

        // The far point is transformed below along with the edges.
        farPoint.set(roadModel.pointAt(farPos, 0, world.segment));

        // Camera sits behind cameraPos, offset along cameraTarget after scaling it by 19660800.
        cameraOffset.set(CarController.cameraTarget);
        cameraOffset.scale(19660800L);
        cameraPos.set(CarController.cameraPos);
        cameraPos.subtract(cameraOffset);
long halfWidth = roadModel.width / 2L;
        long SLOT_SPACING = 6553600L;
        // The first frame samples all 15 slots forward from windowStart.
        if (slotIndex < 0) {
int i = 0;
    while(true) {
        if(i >= 15) {
            break;
        }

        long slotPos = wrap(windowStart + (long)i * SLOT_SPACING);

        this.updateSlot(slotPos, i, halfWidth);
        ++i;
    }

    slotIndex = 0;
    nextSlotPos = wrap(windowStart + SLOT_SPACING);
    }else {
        // Once windowStart has passed nextSlotPos, the slot that fell behind is reused for the
        // point 14 spacings further ahead, so the ring always spans 15 consecutive samples.
        if (this.isNear(windowStart, nextSlotPos)) {
            // Refill the passed slot with the point 14 slots ahead
            long aheadPos = wrap(nextSlotPos + SLOT_SPACING * 14);
            this.updateSlot(aheadPos, slotIndex, halfWidth);
            slotIndex = (slotIndex + 1) % 15;
            nextSlotPos = wrap(nextSlotPos + SLOT_SPACING);
        }
        // Overwriting the nearest slot with windowStart every frame moves the near edge smoothly
        // between refills.
        this.updateSlot(windowStart, slotIndex, halfWidth);
    }


        // Camera yaw from the target's z and x; the view matrix translates to the camera and then
        // rotates by the negated, offset yaw.
        long heading = FixedMath.atan2(CarController.cameraTarget.z, CarController.cameraTarget.x);
        transform.setIdentity();
       transform.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);

       transform.rotateY(-(heading - 102943L));

        transform.transform(farPoint);

    int i;
    for(i = 0; i < 15; ++i) {
        Vec3 edge = leftVecs[i];
        Vec3 mirroredEdge = rightVecs[i];
        leftViewVecs[i].set(edge);
        transform.transform(leftViewVecs[i]);
        rightViewVecs[i].set(mirroredEdge);
        transform.transform(rightViewVecs[i]);
    }

        // Objects within nearRange past this point, 200 units ahead of windowStart, are culled
        // below.
        long removeLimit = windowStart + 13107200L;
        long farLimit = farPos;
    // Spawns typed and placed scenery ahead, then drops what has been passed
    {
    for(int j = 0; j < objectData.length; ++j) {
        // Each type's cursor moves one step per frame; a step that would reach farLimit is undone,
        // so the cursor waits there.
        objectPositions[j] += ((long)objectData[j][1] << 16);
        if(objectPositions[j] >= farLimit) {
            objectPositions[j] -= ((long)objectData[j][1] << 16);
        }else {
            long objectPos = objectPositions[j];
            for (i = 0; i < spawnRanges[j].length; i += 2) {
                // Spawns only while the cursor lies strictly inside a start/end pair shifted by
                // whole loops from the lap count; the first matching pair ends the search.
                if (objectPos > spawnRanges[j][i] + this.computeWrapOffset()&& objectPos < spawnRanges[j][i + 1] + this.computeWrapOffset()) {

                    if (objectSprites[objectData[j][0]] == null) {
                        // A type with a missing sprite spawns nothing.
                        break;
                    }

                    boolean mirrored = false;
                    // Side codes above 10 flip the sprite; the ones digit selects the side: -1
                    // negative offset, 1 positive, 2 both.
                    if (objectData[j][3] > 10) {
                        mirrored = true;
                    }


                    switch (objectData[j][3]) {
                        case -1:
                        case -11: {
                            sprites.addElement(new RoadObject(objectSprites[objectData[j][0]], this.transform, objectPositions[j], (((long) (-objectData[j][2])) << 16), this, mirrored));
                            break;
                        }
                        case 1:
                        case 11: {
                            sprites.addElement(new RoadObject(objectSprites[objectData[j][0]], this.transform, objectPositions[j], (((long) (objectData[j][2])) << 16), this, mirrored));
                            break;
                        }
                        case 12:
                        case 2: {
                            sprites.addElement(new RoadObject(objectSprites[objectData[j][0]], this.transform, objectPositions[j], (((long) (objectData[j][2])) << 16), this, mirrored));
                            sprites.addElement(new RoadObject(objectSprites[objectData[j][0]], this.transform, objectPositions[j], (((long) (-objectData[j][2])) << 16), this, mirrored));
                            break;
                        }
                    }

                    break;
                }
            }
        }

    }

        int spawned = 0;
    // Spawns placed entries as far as farLimit; spawned stops the loop after one full pass, so a
    // short track whose entries are all in range cannot loop forever.
    while(this.roadInfo.length > 0 && this.isNear(farLimit, (long)this.roadInfo[roadIndex][0] << 16)) {
        int spriteIndex = this.roadInfo[roadIndex][2];
        RoadObject roadObject = new RoadObject(objectSprites[spriteIndex], this.transform, ((long)this.roadInfo[roadIndex][0] << 16), (long)this.roadInfo[roadIndex][1] << 16, this, false);
        this.sprites.addElement(roadObject);
        roadIndex = roadIndex + 1;
        roadIndex %= this.roadInfo.length;
        ++spawned;
        if(spawned == this.roadInfo.length) {
            break;
        }
    }

    // --i revisits the index after removeElement shifts the later elements down.
    for(i = 0; i < this.sprites.size(); ++i) {
        RoadObject roadObject = (RoadObject)this.sprites.elementAt(i);
        if(this.isNear(removeLimit, roadObject.position)) {
            this.sprites.removeElement(roadObject);
            --i;
        }
    }
    }

        graphics.setClip(0, 0, Landscape.screenWidth, Landscape.screenHeight);
        // Select ground texture based on road position
         groundFrame = (int) (farPos / 6553600L) % 2;
         firstFrame = true;
        prevLeftX = -999;
        prevRightX = -999;
        prevNearY=-999;
        // Draw 13 road segments from far to near (back to front)
         for (int seg = 12; seg >= 0; seg--) {
            // Slot indices for current and next segment (circular buffer of 15)
            int slotA = (slotIndex + seg) % 15;
            // Segment seg joins slot slotA to the next slot ahead, so seg 0 is nearest and seg 12
            // farthest.
            int slotB = (slotA + 1) % 15;

            // Fetch view-space road geometry for both segments
                    Vec3 nearLeft = leftViewVecs[slotA];
                 Vec3 nearRight = rightViewVecs[slotA];
              Vec3 farLeft = leftViewVecs[slotB];
             Vec3 farRight = rightViewVecs[slotB];

            // Ground frames alternate per segment from a start that follows farPos, so the stripes
            // move with the road.
            groundFrame++;
            if (groundFrame == 2) groundFrame = 0;

            // Only render segments that are in front of the camera
            if (nearLeft.z > 65536L && nearRight.z > 65536L) {
                int farLeftX;
                int farRightX;
                int farY;

                // Reuse the previous segment's near edge as this segment's far edge
                if (this.prevLeftX == -999) {
                    // Later segments reuse the previous near edge as their far edge, which keeps
                    // neighbouring segments joined without gaps.
                    farLeftX = this.projectX(farLeft);
                    farRightX = this.projectX(farRight);
                    farY = this.projectY(farLeft);
                } else {
                    farLeftX = this.prevLeftX;
                    farRightX = this.prevRightX;
                    farY = this.prevNearY;
                }

                // Project near corners to screen space
                int nearLeftX = this.projectX(nearLeft);
                int nearRightX = this.projectX(nearRight);
                int nearY = this.projectY(nearLeft);

                // Store current projection for next segment to reuse
                this.prevLeftX = nearLeftX;
                this.prevRightX = nearRightX;
                this.prevNearY = nearY;

                // Only draw if the far edge is not below the screen
                if(farY <= Landscape.screenHeight) {
                // Edges start at the far row with 12 fractional bits; each step is far minus near
                // per row, subtracted as rows grow.
                int rows = nearY - farY;
                // Edge x positions with 12 bits of fraction
                int leftX = farLeftX << 12;
                int rightX = farRightX << 12;

                // For example, far x 100, near x 40 and 30 rows give a step of 2<<12, so row 30
                // lands at x 40.
                int leftStep = farLeftX - nearLeftX << 12;
                int rightStep = farRightX - nearRightX << 12;

                if(rows != 0) {
                    leftStep /= rows;
                    rightStep /= rows;
                }

                // The nearest segment is stretched to the bottom of the view, and other segments
                // are clipped to it.
                if(seg == 0) {
                    rows = Landscape.viewBottom - farY;
                }
                else if(farY + rows > Landscape.viewBottom) {
                    rows = Landscape.viewBottom - farY;
                }

               // Sky is drawn once per frame, above the first, farthest segment that gets drawn,
               // when its first layer has loaded.
               if(firstFrame) {
                    // Fills everything above the farthest drawn segment with backColor, then
                    // centres sky layer 0 near the top.
                    this.firstFrame = false;
                  graphics.setColor(backColor);
                 graphics.fillRect(0,0,Landscape.screenWidth, farY);
                    if (skyLayers != null && skyLayers[0] != null && skyLayers[0].displayImage != null)
                    graphics.drawImage(skyLayers[0].displayImage, UiConfig.screenWidth /2,10, Graphics.TOP | Graphics.HCENTER);
                    graphics.setClip(0, 0, Landscape.screenWidth, Landscape.viewBottom);
                  }



                // Fog effect: blend the fog colours by segment distance
                int fogLevel = seg * 8 / 12;
                // Fog level runs from 8 at seg 12 to 0 at seg 0 and fills the full width behind
                // the road.
                graphics.setColor(RoadObject.blendColor(this.fogColor2, this.fogColor1, fogLevel));
              graphics.fillRect(0, farY, Landscape.screenWidth, rows);
                for(int row = 0; row <= rows; ++row) {
                    // Width shrinks from rightX-leftX by the step difference per row, using the
                    // same 12-bit fraction.
                    int x = leftX - leftStep * row >> 12;
                    int y = farY + row;
                    int roadWidth = rightX - leftX - (rightStep - leftStep) * row >> 12;
                    // Each slice image covers half the road width and is mirrored for the other half
                    int slice = roadWidth / 2;
                    // Widths without a prebuilt slice, below 1 or at least sliceCount, are
                    // skipped.
                    if(slice >= 1 && slice < this.groundImages[groundFrame].length) {
                        Image image = this.groundImages[groundFrame][slice];
                       graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                       // Transform 2 mirrors the slice, which is drawn just right of the original
                       // to complete the row.
                       graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x + image.getWidth(), y, 0);
                   }
             }
            }

            }
        }
        if(this.sprites.size() > 0) {
            // Sprites are drawn newest first.
            for(i = this.sprites.size()-1; i >=0; --i) {
                RoadObject roadObject = (RoadObject)this.sprites.elementAt(i);
                roadObject.draw(graphics, windowStart, this);
           }
        }

        world.draw(graphics,this);
    }
    private Vector sprites;

    /**
     * For example, lap 3 gives 2*loopLength; lap 1 gives 0.
     */
    private long computeWrapOffset() {
        // Whole loops implied by lap, with lap 1 meaning no offset.
        return (long)(world.lap - 1) * roadModel.loopLength;
    }

    /**
     * Lateral is multiplied by 0xCCC and shifted right by 16 before lookup; height is added to y
     * and ahead is added to roadPos.
     */
    public final Vec3 positionAt(long roadPos, long lateral, long height, long ahead) {
    Vec3 point = roadModel.pointAt(roadPos + ahead, 0xCCC * lateral >> 16, world.segment);
    point.y += height;
    return point;
}

    /**
     * Perspective divide by z; both factors drop 8 bits so their product stays within range, then
     * the result is centred on centerX.
     */
    public final int projectX(Vec3 p1) {
        int screenX = (int)((-p1.x >> 8) * (scaleX >> 8) / p1.z + centerX);
        return screenX;
    }

    /**
     * Same divide as projectX, centred on centerY, which lies 20 pixels below mid-screen.
     */
    public final int projectY(Vec3 p1) {
        int screenY = (int)((-p1.y >> 8) * (scaleY >> 8) / p1.z + centerY);
        return screenY;
    }

    public static AnimatedSprite[] skyLayers;

    /**
     * True when target lies at or behind pos by less than nearRange around the loop; for example,
     * loop 1000, pos 10 and target 990 give 20.
     */
    public final boolean isNear(long pos, long target) {
    if(((pos -= target)) < 0) {
        pos += roadModel.loopLength;
    }else if(pos >= roadModel.loopLength) {
        pos -= roadModel.loopLength;
    }

    if(pos < roadModel.nearRange) {
        return true;
    }

    return false;
}

    /**
     * Subtracts one loop only when pos exceeds loopLength; a pos exactly equal to loopLength is
     * returned unchanged.
     */
    private long wrap(long pos) {
       if(pos > roadModel.loopLength) {
        pos -= roadModel.loopLength;
    }

    return pos;
}
}
