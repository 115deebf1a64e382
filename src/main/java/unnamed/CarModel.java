/*
 * Loads one car's images and mesh by base name. The PNG is enlarged to 6/5 of its size and kept as
 * eight copies, each smaller by one eighth of that size. The .MSH resource then fills the vertex,
 * sort key, quad, triangle, face order and sprite tables, each preceded by a one-byte unsigned
 * count. A failure in either step is printed or ignored and leaves the fields it had not reached
 * unset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class CarModel {
   public int depth = 0;
   public int height = 0;
   public String name;
   public short[][] vertices;
   public short[][] quads;
   private short[] faceOrder;
   public short[][] triangles;
   public int[][] sprites;
   public int[] sortKeys;
   public Image[] scaledImages;
   private int imageWidth = 0;
   private int imageHeight = 0;
   /**
    * Static, so every model that loads overwrites it for all models.
    */
   private static int stepY;

   public CarModel(String fileName) {
      this.loadModel(fileName, this);
   }

   private void loadModel(String fileName, CarModel model) {
      model.name = fileName;

      try {
         Image image = null;
         image = Image.createImage("/" + fileName + ".png");
         System.out.println("image:" + fileName + "png");
         this.imageWidth = image.getWidth();
         this.imageHeight = image.getHeight();
         // A 40x20 image gives 48x24 with steps of 6 and 3, so the eight sizes run from 48x24 down
         // to 6x3.
         this.imageWidth = this.imageWidth * 6 / 5;
         this.imageHeight = this.imageHeight * 6 / 5;
         ImageUtil.getPixels(image);
         int stepX = this.imageWidth / 8;
         stepY = this.imageHeight / 8;
         this.scaledImages = new Image[8];

         for(int i = 0; i < 8; ++i) {
            this.scaledImages[i] = ImageUtil.scaleImage(image, this.imageWidth - i * stepX, this.imageHeight - i * stepY, 0);
         }
      } catch (Exception e) {
         ;
      }

      try {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(ResourceUtil.readResource("/" + fileName + ".MSH"));
         DataInputStream in = new DataInputStream(byteStream);

         int i;
         int j;
         // Count bytes are masked with 255, so each table holds 0 to 255 entries; each vertex is
         // three signed shorts.
         model.vertices = new short[in.readByte() & 255][3];

         for(i = 0; i < model.vertices.length; ++i) {
            for(j = 0; j < model.vertices[i].length; ++j) {
               model.vertices[i][j] = in.readShort();
            }
         }

         model.sortKeys = new int[in.readByte() & 255];

         for(i = 0; i < model.sortKeys.length; ++i) {
            model.sortKeys[i] = in.readInt();
         }

         model.quads = new short[(short)(in.readByte() & 255)][4];

         for(i = 0; i < model.quads.length; ++i) {
            for(j = 0; j < model.quads[i].length; ++j) {
               // Quad and triangle corners are single unsigned bytes, so they range from 0 to 255.
               model.quads[i][j] = (short)(in.readByte() & 255);
            }
         }

         model.triangles = new short[(short)(in.readByte() & 255)][3];

         for(i = 0; i < model.triangles.length; ++i) {
            for(j = 0; j < model.triangles[i].length; ++j) {
               model.triangles[i][j] = (short)(in.readByte() & 255);
            }
         }

         model.faceOrder = new short[(short)(in.readByte() & 255)];

         for(i = 0; i < model.faceOrder.length; ++i) {
            model.faceOrder[i] = (short)(in.readByte() & 255);
         }

         model.depth = in.readShort();
         model.height = in.readShort();

         // Shifts every vertex's first coordinate by half the depth, so a range of 0 to depth
         // becomes -depth/2 to depth/2.
         for(i = 0; i < model.vertices.length; ++i) {
            model.vertices[i][0] -= model.depth / 2;
         }

         // A height above 200 only prints a warning; loading continues.
         if(model.height > 200) {
            System.out.println("###################################");
            System.out.println("       erroo    !!!! " + fileName);
            System.out.println("###################################");
         }

         short spriteCount = (short)(in.readByte() & 255);
         model.sprites = new int[spriteCount][2];

         for(j = 0; j < spriteCount; ++j) {
            model.sprites[j][0] = (short)(in.readByte() & 255);
            model.sprites[j][1] = (short)(in.readByte() & 255);
         }

         in.close();
      } catch (Exception e) {
         System.out.println("load  " + fileName + "erro  !!!");
         e.printStackTrace();
      }

   }
}
