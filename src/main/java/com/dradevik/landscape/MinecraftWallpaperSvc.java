/*
 * Runs a live wallpaper that builds a blocky landscape from a random heightmap with jPCT, fills it
 * with trees, creepers and endermen, and draws it every frame under a spinning, draggable camera
 * with optional day/night lighting. The surface change creates the frame buffer and calls
 * regenerate, which loads preferences, resets the world, generates the map (heights, terrain
 * meshes, trees, mobs, sun) and places the camera, in that order. Each frame then advances camera,
 * mobs and daylight and renders, holding the same ReentrantLock as regenerate and touch handling.
 * A preference signal starts a rebuild on a new thread, or defers it through reloadPending until
 * the wallpaper is visible. The heightMap is shared by generation and mob updates, and cells
 * marked -1 in it hold water or trees.
 */
package com.dradevik.landscape;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import animation.SpriteHandle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper service whose only job here is to hand out LandscapeEngine instances; all scene state
 * lives in the engine.
 */
public class MinecraftWallpaperSvc extends GLWallpaperService
{

	@Override
	public WallpaperService.Engine onCreateEngine() 
	{
		// A new engine is built on each call, so every engine has its own world, lock and
		// heightmap.
		return new LandscapeEngine();
	}
	
	/**
	 * Serves as the GL wallpaper engine, as the renderer callbacks (registered with
	 * setCallbacks(this) in onCreate) and as the listener for the signaling preference file.
	 */
	public class LandscapeEngine extends GLWallpaperService.GLEngine
	implements Renderer, SharedPreferences.OnSharedPreferenceChangeListener
	{
		//Terrain Config Variables
		private float waterLevel = 0.5F; //ratio, 0 < x < 1
		/**
		 * Passed to TerrainGenerator.setRoughness; this value and the other defaults here are
		 * replaced by loadPreferences before any map is generated.
		 */
		private float smoothness = 0.85F;
		/**
		 * Multiplies the generator's 0..1 values into whole block heights, e.g. 0.63 * 20 = 12.6,
		 * which rounds to 13.
		 */
		private float terrainHeight = 20;
		/**
		 * Side length of the generated height grid; loadPreferences sets 65 or 129. It must be at
		 * least mapSize, because terrain, trees and mobs read indexes up to mapSize - 1.
		 */
		private int meshResolution = 65;
		/**
		 * Number of grid rows and columns actually turned into terrain and used for spawning; the
		 * map is centred on the origin, so 40 spans x and z from -20 to 19.
		 */
		private int mapSize = 40;
		private int treeCount = 10;
		
		//Mob counts:
		private int maxCreepers = 40;
		/**
		 * Number of random spawn tries, not a guaranteed count, since tries that land on a -1 cell
		 * are skipped.
		 */
		private int maxEndermen = 10;
		
		//Daynight variables:
		private boolean dayNightEnabled;
		/**
		 * Created anew by every generateMap, but added to the world and moved only while day/night
		 * mode is on.
		 */
		private Object3D sunSprite;
		private SimpleVector sunPosition = new SimpleVector();
		/**
		 * Radians; updateDaylight derives it from the wall clock, with -PI/2 as sunrise on the
		 * horizon.
		 */
		private float sunAngle;
		/**
		 * Radius of the sun's vertical swing; set in resetScene from the map size and terrain
		 * height.
		 */
		private float sunDistance;
		private int dayLengthMinutes = 2;
		/**
		 * Radians per millisecond of wall-clock time.
		 */
		private float angularVelocity;
		          
		//Cam config vars:
		private float cameraSpinSpeed;
		
		//Control variables:
		private boolean generating;
		/**
		 * True while onSurfaceChanged replaces the frame buffer; drawing, touch and preference
		 * rebuilds all back off while it is set.
		 */
		private boolean resizing;
		/**
		 * Set when a rebuild is requested while invisible; onVisibilityChanged runs the rebuild
		 * once the wallpaper shows again.
		 */
		private boolean reloadPending;
		/**
		 * Fair lock created in onCreate; it guards the camera, world and mob lists between the
		 * render thread, touch events and rebuild threads.
		 */
		private ReentrantLock lock;
		
		//jPCT fields
		private FrameBuffer frameBuffer;
		/**
		 * Replaced by setupCamera on every regenerate; touch handling checks it for null before
		 * the first scene exists.
		 */
		private CustomCamera camera;
	    private World world;
	    private Light sunLight;
	    /**
	     * Used both as the fog colour and as the clear colour, so the background always matches
	     * the fog.
	     */
	    private RGBColor fogColor;
	
	    //Model factory
	    private LandscapeModels modelFactory;
	 
	    //Pointer movement
	    private PointF touchDown;
	    /**
	     * touchDown is where the current finger went down and touchCurrent its latest position;
	     * drags are measured from touchDown, not from the previous move.
	     */
	    private PointF touchCurrent;
	    /**
	     * True while no finger is down; the camera spins only then.
	     */
	    private boolean touchActive;
	    /**
	     * True spins with positive time, false with negative; set from the sign of the last
	     * horizontal drag.
	     */
	    private boolean spinDirection;
	   
	    //Clock for the day/night cycle
	    private Calendar clock;
	    
	    //World objects
	    private int[][] heightMap;
	    /**
	     * Set at the end of generateMap after trees and water have been marked -1, so mob updates
	     * see those marks.
	     */
	    private ArrayList<Creeper> creepers;
	    private ArrayList<Enderman> endermen;
	    
	    //Time keeping:
	    private long lastFrameTime;
		/**
		 * Field defaults are valid until loadPreferences runs, so the angular velocity is computed
		 * here from the default day length.
		 */
		public LandscapeEngine()
		{
			super();
			// With the default 2 minutes: 2*PI / 120000 ms is about 5.24e-5 radians per
			// millisecond.
			angularVelocity = (float) ((2*Math.PI) / ((dayLengthMinutes * 60 * 1000))); //one full rotation per day length
			generating = false;
		}

		/**
		 * Makes treeCount random tries; a tree is placed only on a cell above water with no -1
		 * cell in the 9x9 window around it, and its cell is then marked -1. Called before
		 * spawnCreepers marks water, so the -1 cells seen here are earlier trees, which spaces
		 * trees apart and keeps mobs off tree cells.
		 */
		private void placeTrees(int treeCount, int [][] heightArray)
		{
			Random rnd = new Random(SystemClock.elapsedRealtime());
			
			// Converts the water ratio into a block height, e.g. 0.5 * 20 = 10; cells at or below
			// it count as water.
			int waterLevelAbs = Math.round(waterLevel * terrainHeight);
	
			float meshScaleFactor = 1.0f;
			// Offset that centres the grid on the origin: mapSize 40 puts column 0 at -20.
			float startValue = - (mapSize/2) * meshScaleFactor;
			for(int i=0;i<treeCount;i++)
			{
				int x = rnd.nextInt(mapSize);
				int y = rnd.nextInt(mapSize);
				if (heightArray[x][y]>waterLevelAbs && !hasWaterNearby(x, y, heightArray))
				{
					// jPCT's Y axis points down, so a block of height h has its top at y = -h.
					float pseudo3DHeight = - (heightArray[x][y]) * meshScaleFactor;		
					Object3D tree = modelFactory.createTree(this.world);
					tree.translate(x*meshScaleFactor + startValue, pseudo3DHeight, y*meshScaleFactor + startValue);
					// Later tree tries and both mob spawners skip cells holding -1.
					heightArray[x][y] = -1;
				}
			}
		}

		//Camera Motion logic
		private void spinCamera(long timeElapsed)
		{
			// While a finger is down the camera holds still; after release it keeps spinning in
			// the direction of the last drag, by the frame's elapsed time.
			if (touchActive)
			{
				 
				if (spinDirection)
					camera.spin(timeElapsed);
				else
					camera.spin(-timeElapsed);
			}
		}
		//Draws the terrain mesh from the heightmap
		private void buildTerrain(int[][] sourceHeights)
		{
			Object3D grassTop;
			Object3D terrainSides;
			Object3D dirtUnderground;
			
			// Cells run from 0 to mapSize - 2 so that index + 1 stays inside the map; mapSize 40
			// gives 39 x 39 = 1521 tiles.
			int cellCount = mapSize - 1;
			int nFaces = cellCount * cellCount;
			
			//Top surface mesh: each cell gets 4 points and 2 triangles
			float terrainMesh[] = new float[nFaces * 4 * 3];
			// Each tile has its own 4 vertices of 3 floats, 2 triangles of 3 indices and 4 UV
			// pairs of 2 floats; no vertex is shared between tiles.
			int terrainFaceList[] = new int[nFaces * 2 * 3];
			float terrainTextureMap[] = new float[nFaces * 4 * 2];
			
			//Number of side walls facing each direction
			int minusYSides = nFaces;
			// Each wall count starts at one per tile and is decremented below for every tile whose
			// neighbour is not lower. The wall loops later use the exact negation of these tests,
			// so their arrays are filled to the last slot; both sides must change together.
			int plusXSides = nFaces;
			int plusYSides = nFaces;
			int minusXSides = nFaces;
			   
			//How high is sea level?
			int waterLevelAbs = Math.round(waterLevel * terrainHeight);
			 
			//Indexing counters
			int terrainVertexCount 		= 0;
			int terrainFaceCount			= 0;
			int terrainTextureMapCount    = 0;
			int currFaceCount = 0; //current index for facelist
			
			float meshScaleFactor = 1.0f;
			float height3D;
			float terrainStartValue = -(mapSize/2) * meshScaleFactor;
			//Lower edge of the dirt below the side walls
			float groundHeight = (waterLevelAbs - 1) * meshScaleFactor;
			  
			/********************************************************************************
			   	Create the data for the terrain object mesh and texture mapping
			**********************************************************************************/
			for (int iX=0;iX<cellCount;iX++)
			{
				float xPos = iX*meshScaleFactor + terrainStartValue;
				for (int iY=0;iY<cellCount;iY++)
				{
					//A side wall is only needed where the neighbour is lower
					if (iY>0 && sourceHeights[iX][iY-1] >= sourceHeights[iX][iY])
						minusYSides--;
					if (iY<cellCount && sourceHeights[iX][iY+1] >= sourceHeights[iX][iY])
						plusYSides--;
					if (iX<cellCount && sourceHeights[iX+1][iY] >= sourceHeights[iX][iY])
						plusXSides--;
					if (iX>0 && sourceHeights[iX-1][iY] >= sourceHeights[iX][iY])
						minusXSides--;
					
					//Water points are raised 0.1 of a height level
					if (sourceHeights[iX][iY] <= waterLevelAbs)
					{
						// Y grows downward, so adding 0.1 sets water tiles a tenth of a block
						// lower along +Y than a dry tile of the same height value.
						height3D = - sourceHeights[iX][iY]*meshScaleFactor + 0.1f*meshScaleFactor; 
					}
					else
					{
						height3D = - sourceHeights[iX][iY]*meshScaleFactor;								
					}
					float zPos = iY*meshScaleFactor + terrainStartValue;

					//A flat tile made of 4 points
					terrainMesh[terrainVertexCount++] = xPos;
					terrainMesh[terrainVertexCount++] = height3D;
					terrainMesh[terrainVertexCount++] = zPos;
					terrainMesh[terrainVertexCount++] = xPos + 1.0f;
					terrainMesh[terrainVertexCount++] = height3D;
					terrainMesh[terrainVertexCount++] = zPos;
					terrainMesh[terrainVertexCount++] = xPos;
					terrainMesh[terrainVertexCount++] = height3D;
					terrainMesh[terrainVertexCount++] = zPos + 1.0f;
					terrainMesh[terrainVertexCount++] = xPos + 1.0f;
					terrainMesh[terrainVertexCount++] = height3D;
					terrainMesh[terrainVertexCount++] = zPos + 1.0f;
					
					//Point to the 4 points created above and define the two triangles
					terrainFaceList[terrainFaceCount++] = currFaceCount+0; 
					terrainFaceList[terrainFaceCount++] = currFaceCount+1; 
					terrainFaceList[terrainFaceCount++] = currFaceCount+3;      
					terrainFaceList[terrainFaceCount++] = currFaceCount+0; 
					terrainFaceList[terrainFaceCount++] = currFaceCount+3; 
					terrainFaceList[terrainFaceCount++] = currFaceCount+2; 
					currFaceCount +=4;
					
					if (sourceHeights[iX][iY] <= waterLevelAbs)
					{
						//water part of the texture
						terrainTextureMap[terrainTextureMapCount++] = 0.5f;	
						terrainTextureMap[terrainTextureMapCount++] = 0.5f;  
						terrainTextureMap[terrainTextureMapCount++] = 1f;
						terrainTextureMap[terrainTextureMapCount++] = 0.5f;
						terrainTextureMap[terrainTextureMapCount++] = 0.5f;
						terrainTextureMap[terrainTextureMapCount++] = 1f;
						terrainTextureMap[terrainTextureMapCount++] = 1f;	
						terrainTextureMap[terrainTextureMapCount++] = 1f;
					}
					else
					{
						//grass part of the texture
						terrainTextureMap[terrainTextureMapCount++] = 0.0f;	
						terrainTextureMap[terrainTextureMapCount++] = 0.0f;  
						terrainTextureMap[terrainTextureMapCount++] = 0.5f;
						terrainTextureMap[terrainTextureMapCount++] = 0.0f;
						terrainTextureMap[terrainTextureMapCount++] = 0.0f;
						terrainTextureMap[terrainTextureMapCount++] = 0.5f;
						terrainTextureMap[terrainTextureMapCount++] = 0.5f;	
						terrainTextureMap[terrainTextureMapCount++] = 0.5f;
					}
				}
			}
			//***************************************************************
			//Create the Grass surface area 
			//***************************************************************
			grassTop = new Object3D(terrainMesh, terrainTextureMap, terrainFaceList,TextureManager.getInstance().getTextureID("grass2")); 
			world.addObject(grassTop);
			
			//******************************************************************************
			//Side walls, each with a dirt column down to the ground
			//******************************************************************************
			float sideMesh[] = new float[minusYSides * 4 * 3];
			int sideFaceList[] = new int[minusYSides * 2 * 3];
			float sideTextureMap[] = new float[minusYSides * 4 * 2];
			
			int totalSides = minusYSides + plusXSides + plusYSides + minusXSides;
			float dirtMesh[] = new float[totalSides * 4 * 3];
			int dirtFaceList[] = new int[totalSides * 2 * 3];
			float dirtTextureMap[] = new float[totalSides * 4 * 2];
			
			int sideFaceCount = 0;
			int mySideCurrFaceCount = 0;
			int sideTextureMapCount = 0;
			int dirtVertexCount = 0;
			int dirtFaceCount = 0;
			int dirtCurrFaceCount = 0;
			int dirtTextureMapCount = 0;
			int sideVertexCount = 0;
			
			//Walls facing -Y
			for (int iX=0;iX<cellCount;iX++)
			{
				float xPos = iX*meshScaleFactor + terrainStartValue;
				for (int iY=0;iY<cellCount;iY++)
				{
					// Exact negation of the decrement test above, so exactly minusYSides walls are
					// written here.
					if (iY<=0 || sourceHeights[iX][iY-1] < sourceHeights[iX][iY])
					{
						if (sourceHeights[iX][iY] <= waterLevelAbs)
						{
							height3D = - sourceHeights[iX][iY]*meshScaleFactor + 0.1f*meshScaleFactor; 
						}
						else
						{
							height3D = - sourceHeights[iX][iY]*meshScaleFactor;
						}
						float zPos = iY*meshScaleFactor + terrainStartValue;
						// One block below the top along +Y: the grass side covers this top block
						// and the dirt column runs from here down to groundHeight.
						float blockBottom = height3D + 1.0f;
						float xNext = xPos + 1.0f;
						
						// A -Y wall lies in the plane z = zPos along the tile's x edge.
						sideMesh[sideVertexCount++] = xPos;
						sideMesh[sideVertexCount++] = blockBottom;
						sideMesh[sideVertexCount++] = zPos;
						sideMesh[sideVertexCount++] = xNext;
						sideMesh[sideVertexCount++] = blockBottom;
						sideMesh[sideVertexCount++] = zPos;
						sideMesh[sideVertexCount++] = xPos;
						sideMesh[sideVertexCount++] = height3D;
						sideMesh[sideVertexCount++] = zPos;
						sideMesh[sideVertexCount++] = xNext;
						sideMesh[sideVertexCount++] = height3D;
						sideMesh[sideVertexCount++] = zPos;
						
						dirtMesh[dirtVertexCount++] = xPos;
						dirtMesh[dirtVertexCount++] = groundHeight;
						dirtMesh[dirtVertexCount++] = zPos;
						dirtMesh[dirtVertexCount++] = xNext;
						dirtMesh[dirtVertexCount++] = groundHeight;
						dirtMesh[dirtVertexCount++] = zPos;
						dirtMesh[dirtVertexCount++] = xPos;
						dirtMesh[dirtVertexCount++] = blockBottom;
						dirtMesh[dirtVertexCount++] = zPos;
						dirtMesh[dirtVertexCount++] = xNext;
						dirtMesh[dirtVertexCount++] = blockBottom;
						dirtMesh[dirtVertexCount++] = zPos;
						
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+0;
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+1; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+3;     //triangle 1
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+0; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+3; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+2;     //triangle 2
						
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+0;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+1;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+3;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+0;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+3;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+2;
						mySideCurrFaceCount +=4;
						dirtCurrFaceCount +=4;
						
						// Side walls take the grass texture quadrant with u from 0.5 to 1 and v
						// from 0.5 at the bottom edge to 0 at the top edge.
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 1f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0f;
						sideTextureMap[sideTextureMapCount++] = 1f;
						sideTextureMap[sideTextureMapCount++] = 0f;
						
						//Dirt texture repeats once per block of height
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = sourceHeights[iX][iY] - 1;
						dirtTextureMap[dirtTextureMapCount++] = 1f;
						dirtTextureMap[dirtTextureMapCount++] = sourceHeights[iX][iY] - 1;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = 1f;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
					}
				}
			}
			// With culling on only one face of each wall is drawn; the vertex order chosen in each
			// direction's loop decides which face that is.
			terrainSides = new Object3D(sideMesh, sideTextureMap, sideFaceList,TextureManager.getInstance().getTextureID("grass"));
			terrainSides.setCulling(true);
			world.addObject(terrainSides);
			dirtUnderground = new Object3D(dirtMesh, dirtTextureMap, dirtFaceList,TextureManager.getInstance().getTextureID("ground"));
			world.addObject(dirtUnderground);
			
			//Walls facing +X
			sideMesh = new float[plusXSides * 4 * 3];
			sideFaceList = new int[plusXSides * 2 * 3];
			sideTextureMap = new float[plusXSides * 4 * 2];
			sideVertexCount = 0;
			sideFaceCount = 0;
			mySideCurrFaceCount = 0;
			sideTextureMapCount = 0;
			for (int iX=0;iX<cellCount;iX++)
			{
				float xPos = iX*meshScaleFactor + terrainStartValue;
				for (int iY=0;iY<cellCount;iY++)
				{
					// Negation of the +X decrement test; the wall is placed at x = xNext, the
					// tile's far x edge.
					if (iX>=cellCount || sourceHeights[iX+1][iY] < sourceHeights[iX][iY])
					{
						if (sourceHeights[iX][iY] <= waterLevelAbs)
						{
							height3D = - sourceHeights[iX][iY]*meshScaleFactor + 0.1f*meshScaleFactor; 
						}
						else
						{
							height3D = - sourceHeights[iX][iY]*meshScaleFactor;
						}
						float zPos = iY*meshScaleFactor + terrainStartValue;
						float xNext = xPos + 1.0f;
						float blockBottom = height3D + 1.0f;
						float zNext = zPos + 1.0f;
						
						// Vertices run from z to z+1 at x = xNext, bottom pair first, matching the
						// face index order used for every wall.
						sideMesh[sideVertexCount++] = xNext;
						sideMesh[sideVertexCount++] = blockBottom;
						sideMesh[sideVertexCount++] = zPos;
						sideMesh[sideVertexCount++] = xNext;
						sideMesh[sideVertexCount++] = blockBottom;
						sideMesh[sideVertexCount++] = zNext;
						sideMesh[sideVertexCount++] = xNext;
						sideMesh[sideVertexCount++] = height3D;
						sideMesh[sideVertexCount++] = zPos;
						sideMesh[sideVertexCount++] = xNext;
						sideMesh[sideVertexCount++] = height3D;
						sideMesh[sideVertexCount++] = zNext;
						
						dirtMesh[dirtVertexCount++] = xNext;
						dirtMesh[dirtVertexCount++] = groundHeight;
						dirtMesh[dirtVertexCount++] = zPos;
						dirtMesh[dirtVertexCount++] = xNext;
						dirtMesh[dirtVertexCount++] = groundHeight;
						dirtMesh[dirtVertexCount++] = zNext;
						dirtMesh[dirtVertexCount++] = xNext;
						dirtMesh[dirtVertexCount++] = blockBottom;
						dirtMesh[dirtVertexCount++] = zPos;
						dirtMesh[dirtVertexCount++] = xNext;
						dirtMesh[dirtVertexCount++] = blockBottom;
						dirtMesh[dirtVertexCount++] = zNext;
						
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+0;
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+1; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+3;     //triangle 1
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+0; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+3; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+2;     //triangle 2
						
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+0;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+1;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+3;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+0;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+3;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+2;
						mySideCurrFaceCount +=4;
						dirtCurrFaceCount +=4;
						
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 1f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0f;
						sideTextureMap[sideTextureMapCount++] = 1f;
						sideTextureMap[sideTextureMapCount++] = 0f;
						
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = sourceHeights[iX][iY] - 1;
						dirtTextureMap[dirtTextureMapCount++] = 1f;
						dirtTextureMap[dirtTextureMapCount++] = sourceHeights[iX][iY] - 1;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = 1f;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
					}
				}
			}
			terrainSides = new Object3D(sideMesh, sideTextureMap, sideFaceList,TextureManager.getInstance().getTextureID("grass"));
			terrainSides.setCulling(true);
			world.addObject(terrainSides);
			
			//Walls facing +Y
			sideMesh = new float[plusYSides * 4 * 3];
			sideFaceList = new int[plusYSides * 2 * 3];
			sideTextureMap = new float[plusYSides * 4 * 2];
			sideVertexCount = 0;
			sideFaceCount = 0;
			mySideCurrFaceCount = 0;
			sideTextureMapCount = 0;
			for (int iX=0;iX<cellCount;iX++)
			{
				float xPos = iX*meshScaleFactor + terrainStartValue;
				for (int iY=0;iY<cellCount;iY++)
				{
					// Negation of the +Y decrement test; the wall is placed at z = zNext.
					if (iY>=cellCount || sourceHeights[iX][iY+1] < sourceHeights[iX][iY])
					{
						if (sourceHeights[iX][iY] <= waterLevelAbs)
						{
							height3D = - sourceHeights[iX][iY]*meshScaleFactor + 0.1f*meshScaleFactor; 
						}
						else
						{
							height3D = - sourceHeights[iX][iY]*meshScaleFactor;
						}
						float zPos = iY*meshScaleFactor + terrainStartValue;
						float xNext = xPos + 1.0f;
						float blockBottom = height3D + 1.0f;
						float zNext = zPos + 1.0f;
						
						// The x order is reversed here compared with the -Y wall, since this wall
						// faces the other way.
						sideMesh[sideVertexCount++] = xNext;
						sideMesh[sideVertexCount++] = blockBottom;
						sideMesh[sideVertexCount++] = zNext;
						sideMesh[sideVertexCount++] = xPos;
						sideMesh[sideVertexCount++] = blockBottom;
						sideMesh[sideVertexCount++] = zNext;
						sideMesh[sideVertexCount++] = xNext;
						sideMesh[sideVertexCount++] = height3D;
						sideMesh[sideVertexCount++] = zNext;
						sideMesh[sideVertexCount++] = xPos;
						sideMesh[sideVertexCount++] = height3D;
						sideMesh[sideVertexCount++] = zNext;
						
						dirtMesh[dirtVertexCount++] = xNext;
						dirtMesh[dirtVertexCount++] = groundHeight;
						dirtMesh[dirtVertexCount++] = zNext;
						dirtMesh[dirtVertexCount++] = xPos;
						dirtMesh[dirtVertexCount++] = groundHeight;
						dirtMesh[dirtVertexCount++] = zNext;
						dirtMesh[dirtVertexCount++] = xNext;
						dirtMesh[dirtVertexCount++] = blockBottom;
						dirtMesh[dirtVertexCount++] = zNext;
						dirtMesh[dirtVertexCount++] = xPos;
						dirtMesh[dirtVertexCount++] = blockBottom;
						dirtMesh[dirtVertexCount++] = zNext;
						
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+0;
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+1; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+3;     //triangle 1
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+0; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+3; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+2;     //triangle 2
						
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+0;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+1;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+3;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+0;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+3;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+2;
						mySideCurrFaceCount +=4;
						dirtCurrFaceCount +=4;
						
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 1f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0f;
						sideTextureMap[sideTextureMapCount++] = 1f;
						sideTextureMap[sideTextureMapCount++] = 0f;
						
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = sourceHeights[iX][iY] - 1;
						dirtTextureMap[dirtTextureMapCount++] = 1f;
						dirtTextureMap[dirtTextureMapCount++] = sourceHeights[iX][iY] - 1;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = 1f;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
					}
				}
			}
			terrainSides = new Object3D(sideMesh, sideTextureMap, sideFaceList,TextureManager.getInstance().getTextureID("grass"));
			terrainSides.setCulling(true);
			world.addObject(terrainSides);
			
			//Walls facing -X
			sideMesh = new float[minusXSides * 4 * 3];
			sideFaceList = new int[minusXSides * 2 * 3];
			sideTextureMap = new float[minusXSides * 4 * 2];
			sideVertexCount = 0;
			sideFaceCount = 0;
			mySideCurrFaceCount = 0;
			sideTextureMapCount = 0;
			for (int iX=0;iX<cellCount;iX++)
			{
				float xPos = iX*meshScaleFactor + terrainStartValue;
				for (int iY=0;iY<cellCount;iY++)
				{
					// Negation of the -X decrement test; the wall is placed at x = xPos.
					if (iX<=0 || sourceHeights[iX-1][iY] < sourceHeights[iX][iY])
					{
						if (sourceHeights[iX][iY] <= waterLevelAbs)
						{
							height3D = - sourceHeights[iX][iY]*meshScaleFactor + 0.1f*meshScaleFactor; 
						}
						else
						{
							height3D = - sourceHeights[iX][iY]*meshScaleFactor;
						}
						float zPos = iY*meshScaleFactor + terrainStartValue;
						float blockBottom = height3D + 1.0f;
						float zNext = zPos + 1.0f;
						
						// The z order runs from zNext to zPos, reversed compared with the +X wall,
						// since this wall faces the other way.
						sideMesh[sideVertexCount++] = xPos;
						sideMesh[sideVertexCount++] = blockBottom;
						sideMesh[sideVertexCount++] = zNext;
						sideMesh[sideVertexCount++] = xPos;
						sideMesh[sideVertexCount++] = blockBottom;
						sideMesh[sideVertexCount++] = zPos;
						sideMesh[sideVertexCount++] = xPos;
						sideMesh[sideVertexCount++] = height3D;
						sideMesh[sideVertexCount++] = zNext;
						sideMesh[sideVertexCount++] = xPos;
						sideMesh[sideVertexCount++] = height3D;
						sideMesh[sideVertexCount++] = zPos;
						
						dirtMesh[dirtVertexCount++] = xPos;
						dirtMesh[dirtVertexCount++] = groundHeight;
						dirtMesh[dirtVertexCount++] = zNext;
						dirtMesh[dirtVertexCount++] = xPos;
						dirtMesh[dirtVertexCount++] = groundHeight;
						dirtMesh[dirtVertexCount++] = zPos;
						dirtMesh[dirtVertexCount++] = xPos;
						dirtMesh[dirtVertexCount++] = blockBottom;
						dirtMesh[dirtVertexCount++] = zNext;
						dirtMesh[dirtVertexCount++] = xPos;
						dirtMesh[dirtVertexCount++] = blockBottom;
						dirtMesh[dirtVertexCount++] = zPos;
						
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+0;
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+1; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+3;     //triangle 1
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+0; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+3; 
						sideFaceList[sideFaceCount++] = mySideCurrFaceCount+2;     //triangle 2
						
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+0;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+1;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+3;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+0;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+3;
						dirtFaceList[dirtFaceCount++] = dirtCurrFaceCount+2;
						mySideCurrFaceCount +=4;
						dirtCurrFaceCount +=4;
						
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 1f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0.5f;
						sideTextureMap[sideTextureMapCount++] = 0f;
						sideTextureMap[sideTextureMapCount++] = 1f;
						sideTextureMap[sideTextureMapCount++] = 0f;
						
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = sourceHeights[iX][iY] - 1;
						dirtTextureMap[dirtTextureMapCount++] = 1f;
						dirtTextureMap[dirtTextureMapCount++] = sourceHeights[iX][iY] - 1;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
						dirtTextureMap[dirtTextureMapCount++] = 1f;
						dirtTextureMap[dirtTextureMapCount++] = 0f;
					}
				}
			}
			terrainSides = new Object3D(sideMesh, sideTextureMap, sideFaceList,TextureManager.getInstance().getTextureID("grass"));
			terrainSides.setCulling(true);
			world.addObject(terrainSides);
			
			// Built after the last wall loop, when the dirt arrays hold columns for walls in all
			// four directions.
			dirtUnderground = new Object3D(dirtMesh, dirtTextureMap, dirtFaceList,TextureManager.getInstance().getTextureID("ground"));
			world.addObject(dirtUnderground);
		}
		
		/** 
		 * @return true if a cell marked with -1 lies within 4 cells of the given point
		 */
		private boolean hasWaterNearby(int x, int y, int[][] heightMap)
		{
			// Scans a 9x9 window clamped to the map, e.g. x = 2 scans columns 0 to 6, and stops at
			// the first -1.
			int scanRange = 4;
			int minX = x - scanRange;
			int maxX = x + scanRange;
			int minY = y - scanRange;
			int maxY = y + scanRange;
			
			if (minX < 0)
				minX = 0;
			if (minY < 0)
				minY = 0;
			if (maxX >= mapSize)
				maxX = mapSize - 1;
			if (maxY >= mapSize)
				maxY = mapSize - 1;
			
			for (int i = minX; i <= maxX; i++)
			{
				for (int j = minY; j <= maxY; j++)
				{
					if(heightMap[i][j] == -1) //-1 marks a cell that is already taken
						return true;
				}
			}
			
			return false;
		}
		/**
		 * Runs on the render thread inside onDrawFrame's lock; each creeper moves against the
		 * shared heightMap.
		 */
		private void updateCreepers(long timeElapsed)
		{
			for(Creeper creeper : creepers)
			{
				//Update the motion of each creeper
				creeper.update(timeElapsed, heightMap, mapSize);				
			}
		}
		
		/**
		 * First marks every cell of the generated grid at or below water as -1, then makes
		 * maxCreepers random tries inside mapSize. Tries that hit -1, either water or a tree, are
		 * skipped, so fewer creepers may appear. spawnEndermen depends on the water marks made
		 * here.
		 */
		private void spawnCreepers(int [][] heightArray)
		{
			creepers.clear();				
			int waterLevelAbs = Math.round(waterLevel * terrainHeight);
			//Mark the water locations, which do not receive creepers
			for(int i=0; i < meshResolution; i++)
			{
				for(int j=0; j < meshResolution; j++)
				{					
					if(heightArray[i][j] <= waterLevelAbs)
					{
						heightArray[i][j] = -1;
					}
				}
			}
			//Look for random creeper spawn sites
			Random rnd = new Random(SystemClock.elapsedRealtime());
			// Same centring as placeTrees, so a grid cell and its 3D position match for terrain,
			// trees and mobs.
			float meshScaleFactor = 1.0f;
			float startValue = - (mapSize/2) * meshScaleFactor;
			
			for(int i=0;i<maxCreepers;i++)
			{
				int x = rnd.nextInt(mapSize);
				int y = rnd.nextInt(mapSize);
				
				if(heightArray[x][y] != -1)
				{
					// Negative because jPCT's Y points down; the mob stands on the top face of its
					// block.
					float pseudo3DHeight = - (heightArray[x][y]) * meshScaleFactor;
					
					SpriteHandle creeperObj = modelFactory.createCreeper(this.world);
					Creeper newCreeper = new Creeper(creeperObj);
					
					// The integer block height is stored so the creeper knows its starting level
					// on the heightmap.
					newCreeper.setHeight(heightArray[x][y]);
					creepers.add(newCreeper);
					
					creeperObj.getObject().translate(x*meshScaleFactor + startValue, pseudo3DHeight, y*meshScaleFactor + startValue);
				}
			}
		}
		private void generateMap()
		{
			float[][] inputMap;
			int[][] newMap;
			
			// Square float grid that TerrainGenerator fills in place; only the four corners are
			// seeded here.
			inputMap = new float[meshResolution][meshResolution];
			TerrainGenerator mapGeneratorBase = new TerrainGenerator();
			
			//Randomizer 
			Random rnd = new Random(SystemClock.elapsedRealtime());
			
			float cornerSeed;
			
			// The water ratio is handed to the generator as its minimum value setting, alongside
			// two random passes and the configured roughness.
			mapGeneratorBase.setMinValue(waterLevel);
			mapGeneratorBase.setRandomPasses(2);
			mapGeneratorBase.setRoughness(smoothness);
			
			//Seed the four corners with the same random value
			cornerSeed = rnd.nextFloat();
			// All four corners share one random seed before generation.
			inputMap[0][0] = cornerSeed;
			inputMap[0][inputMap.length-1] = cornerSeed;
			inputMap[inputMap.length-1][inputMap.length-1] = cornerSeed;
			inputMap[inputMap.length-1][0] = cornerSeed;
			// After this call inputMap holds generated values that are scaled into block heights
			// below.
			mapGeneratorBase.generate(inputMap);
	    
			//Convert to absolute
			newMap = new int[meshResolution][meshResolution];
	    	for (int i=0; i<meshResolution; i++)
	    	{
	    		for (int j=0; j<meshResolution; j++)
	    		{
	    			// e.g. 0.47 * 20 = 9.4, rounded to 9.
	    			newMap[i][j] = Math.round(inputMap[i][j] * terrainHeight);
	    		}
	    	}
			// Terrain is built before trees and mobs mark cells -1, so the meshes use the real
			// heights.
			buildTerrain(newMap);
			
		    /************/
			/** Trees */
			/***********/
		    placeTrees(treeCount, newMap);
		    //Make the creepers
		    spawnCreepers(newMap);
		    
		    // Runs after spawnCreepers, so water cells are already -1 and are skipped.
		    spawnEndermen(newMap);
		    // Stored only after all -1 marks are made, so mob updates treat water and tree cells
		    // as marked.
		    heightMap = newMap;
		    
		    // Made on every rebuild because resetScene removed the previous sprite from the world.
		    this.sunSprite = modelFactory.createSun();
		    if (this.dayNightEnabled)
		    {
			    // Billboarding turns the sprite to the camera; additive transparency with no
			    // lighting blends it over the sky as a glow.
			    this.sunSprite.setBillboarding(true);
			    this.sunSprite.setTransparency(15);
			    this.sunSprite.setLighting(Object3D.LIGHTING_NO_LIGHTS);
			    this.sunSprite.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
			    world.addObject(this.sunSprite);
		    }
		}
		
		/**
		 * Same pattern as updateCreepers, also run under onDrawFrame's lock.
		 */
		private void updateEndermen(long timeElapsed)
		{
			for(Enderman enderman : endermen)
			{
				//Update the motion of each enderman
				enderman.update(timeElapsed, heightMap, mapSize);				
			}
		}
		/**
		 * Makes maxEndermen random tries and skips cells marked -1 (water from spawnCreepers or
		 * trees), so it must run after spawnCreepers.
		 */
		private void spawnEndermen(int[][] heightArray)
		{
			endermen.clear();
			
			int waterLevelAbs = Math.round(waterLevel * terrainHeight);							
			Random rnd = new Random(SystemClock.elapsedRealtime());
			float meshScaleFactor = 1.0f;
			float startValue = - (mapSize/2) * meshScaleFactor;
	
			for(int i=0;i<maxEndermen;i++)
			{
				int x = rnd.nextInt(mapSize);
				int y = rnd.nextInt(mapSize);
				
				if (heightArray[x][y]!= -1)
				{
					float pseudo3DHeight = - (heightArray[x][y]) * meshScaleFactor;
					
					SpriteHandle enderManObj = modelFactory.createEnderman(this.world);
					Enderman newEnderman = new Enderman(enderManObj);
					
					newEnderman.setHeight(heightArray[x][y]);
					endermen.add(newEnderman);
					
					// Places the sprite on the top face of the chosen block, centred like the
					// terrain.
					enderManObj.getObject().translate(x*meshScaleFactor + startValue, pseudo3DHeight, y*meshScaleFactor + startValue);
				}
			}
		}
		
		/**
		 * Reads the default preference file; most settings are stored as indexes into GameSettings
		 * tables, so every stored index must lie inside its table.
		 */
		private void loadPreferences()
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MinecraftWallpaperSvc.this.getApplicationContext());
			 //Get Map complexity
	        int setting = prefs.getInt("map_size_pref", 0);  
	        mapSize = GameSettings.MAP_SIZES[setting];
	        
	        //Get terrain parameters
	        setting = prefs.getInt("terrain_height_pref",1);        
	        terrainHeight = GameSettings.TERRAIN_HEIGHTS[setting];
	        
	        setting = prefs.getInt("terrain_smoothness_pref",1);        
	        smoothness = GameSettings.SMOOTHNESS_LEVELS[setting];
	        
	        boolean betterMap = prefs.getBoolean("smoother_mountains_pref", true);
	        if (betterMap)
	        {
	        	// 129 is used when the smoother mountains option is on, 65 otherwise.
	        	meshResolution = 129; // 2^n + 1
	        }
	        else
	        {
	        	meshResolution = 65;
	        }
	        
	        setting = prefs.getInt("tree_count_pref", 1);
	        treeCount = GameSettings.TREE_COUNTS[setting];
	        
	        setting = prefs.getInt("water_level_pref", 5);
	        // The stored value is tenths, e.g. 5 gives a water ratio of 0.5.
	        waterLevel = setting / 10.0f;
	        
	        setting = prefs.getInt("cam_rotation_speed_pref", 2);
		    this.cameraSpinSpeed = GameSettings.CAMERA_SPEEDS[setting];
		    
		    setting = prefs.getInt("max_creepers_pref", 2);
		    this.maxCreepers = GameSettings.MOB_COUNTS[setting];
		    
		    this.dayNightEnabled = prefs.getBoolean("day_night_mode_pref", false);
		    
		    setting = prefs.getInt("day_len_pref", 1);
		    this.dayLengthMinutes = GameSettings.DAY_LENGTHS[setting];
	        // Recomputed from the new day length, e.g. 10 minutes gives 2*PI / 600000, about
	        // 1.05e-5 radians per millisecond.
	        this.angularVelocity = (float) ((2*Math.PI) / ((this.dayLengthMinutes * 60 * 1000))); //one full rotation per day length
		    
		    setting = prefs.getInt("max_endrman_pref", 2);
		    this.maxEndermen = GameSettings.MOB_COUNTS[setting];
		}
	
		/**
		 * Sets the sun from the wall clock, not from timeElapsed. The time into the current cycle
		 * is (minute mod day length) minutes plus seconds and milliseconds. Example with a 2
		 * minute day at minute 5, second 30: 1*60000 + 30000 = 90000 ms, and -PI/2 + 90000 *
		 * 2*PI/120000 = PI, which is midnight.
		 */
		private void updateDaylight(long timeElapsed)
		{
    		this.clock = Calendar.getInstance();
    		this.sunAngle = -((float)Math.PI/2) +  //Start the calculation at the rising sun
    				this.angularVelocity*(clock.get(Calendar.MINUTE)%this.dayLengthMinutes*60*1000 	//period of day
    					+ 	clock.get(Calendar.SECOND)*1000
    					+ 	clock.get(Calendar.MILLISECOND));
    		// Logs the cycle parts and the angle under tag Mine on every daylight update, i.e.
    		// every frame while day/night mode is on.
    		Log.i("Mine", String.format("Min=%d, sec =%d, mili=%d, total=%d, anngle=%f",clock.get(Calendar.MINUTE)%this.dayLengthMinutes, 	clock.get(Calendar.SECOND)*1000,  	clock.get(Calendar.MILLISECOND),
    				clock.get(Calendar.MINUTE)%this.dayLengthMinutes*60*1000 	//period of day
					+ 	clock.get(Calendar.SECOND)*1000
					+ 	clock.get(Calendar.MILLISECOND), sunAngle));
        	// Angle -PI/2 puts the sun on the horizon (y = 0); 0 puts it at the top (y =
        	// -sunDistance); PI puts it straight below.
        	float zVal = (float)Math.sin(sunAngle);
            float yVal = -(float)Math.cos(sunAngle);
             
            yVal = yVal*this.sunDistance;            
            // The horizontal swing uses its own radius, e.g. mapSize 40 gives 40/1.8 + 4, about
            // 26.2.
            zVal = zVal*((mapSize/1.8f) + 4);
            
            sunPosition.set( 2f, yVal, -zVal);
            sunLight.setPosition(sunPosition);

            //--Modify ambience
           	float cosVal	 = (float) Math.cos(sunAngle);
            // Day branch at noon (cos = 1): ambient 80, sun 180 on every channel, fog grey 160.
            // Near the horizon (cos = 0.1): ambient 44, sun 126/54/54 so it turns red, fog 16.
            if (cosVal>0)
            {
            	int ambientVal = (int)(cosVal*40) + 40;
            	float lightVal = 140*cosVal + 40;
            	int fogIntensity = (int)(160*cosVal);
            	
    			this.world.setAmbientLight(ambientVal, ambientVal, ambientVal);
            	//Modify sun intensity        	
            	sunLight.setIntensity((1-cosVal)*80 + lightVal, lightVal, lightVal);
    			fogColor.setTo(fogIntensity, fogIntensity, fogIntensity, 255);
            }
            else
            {
            	//Moonlight
            	this.world.setAmbientLight(40, 40, 40);
            	sunLight.setIntensity(40, 40, 40);
    			fogColor.setTo(0, 0, 0, 255);
            }
    		
            //Sun Rise and Fade
            this.world.setFogParameters(mapSize*1f/2.7f, mapSize*1f/1.9f, fogColor.getRed(), fogColor.getGreen(), fogColor.getBlue());
            this.sunSprite.clearTranslation();
            this.sunSprite.translate(this.sunPosition);
            
            // Scale runs from 1 at noon and midnight up to 7 on the horizon.
            float sunScaleValue = Math.abs(6 * (float)Math.sin(this.sunAngle))+1;
            
            this.sunSprite.setScale(sunScaleValue);
		}
		/**
		 * Needs heightMap from generateMap. The camera may move vertically between 1.2 *
		 * terrainHeight up and 2 blocks above the higher of water level and the cell near the map
		 * centre.
		 */
		private void setupCamera()
		{	

			/*****************/
			/**Cam placement **/
			/*****************/
			//Place the camera
			int waterLevelAbs = Math.round(waterLevel * terrainHeight);							
			//Map center
			int startPosition = mapSize / 2 + 1;
			float cameraBottom ;
			// A cell marked -1 for water or a tree also lands in this branch, because -1 is below
			// any water level of 0 or more.
			if(heightMap[startPosition][startPosition] <= waterLevelAbs)
			{
				//Go up to waterlevel + 2
				cameraBottom = -(waterLevelAbs + 2);
			}
			else
			{
				cameraBottom = -(heightMap[startPosition][startPosition] + 2);
			}
			
			float cameraTop = -terrainHeight * 1.2f;
			
			this.camera = new CustomCamera();
			
			camera.setFOVLimits(1f, 2.0f);
			camera.setFOV(1.6f);

			//Centered around the origin;
			camera.setHeightRange(cameraTop, cameraBottom);
			camera.setSpinSpeed(cameraSpinSpeed);

			// Starts halfway between the limits, e.g. top -24 and bottom -12 give y = -18.
			camera.setPosition(0.5f, (cameraBottom - cameraTop)/2.0f + cameraTop, 0.5f);
			
			world.setCameraTo(camera);
		}
		/**
		 * Clears every object and restores a noon-like light, a grey fog and a sun light high
		 * above the map; it needs mapSize and terrainHeight from loadPreferences.
		 */
		private void resetScene()
		{
			//Remove old objects and reset lighting and fog
			world.removeAll();
			world.setAmbientLight(80, 80, 80);
			fogColor = new RGBColor(160, 160, 160);
		    this.sunLight = new Light(this.world);
		    sunLight.setIntensity(180, 180, 180);
		    SimpleVector lightPosition = new SimpleVector(2f,-terrainHeight*1.2f, 0);
		    sunLight.setPosition(lightPosition);
		    this.world.setFogging(World.FOGGING_ENABLED);
		    this.world.setFogParameters(mapSize*1f/2.7f, mapSize*1f/1.9f, fogColor.getRed(), fogColor.getGreen(), fogColor.getBlue());
		    
			sunAngle = 0; //radians
		    	
			float halfMapWidth = this.mapSize / 2.0f;			
			// mapSize 40 and terrainHeight 20 give sqrt(400 + 576) * 1.1, about 34.4.
			this.sunDistance = (float) Math.sqrt(halfMapWidth*halfMapWidth + 1.2*this.terrainHeight*(1.2*this.terrainHeight)) *1.1f;
		}
		    
		private void regenerate()
		{
			// The lock is held for the whole rebuild, so drawing and touch handling, which
			// take the same lock, wait until the scene is complete. It is taken before the
			// monitor, as a surface change, which holds it when it calls this, takes them.
			lock.lock();
			//Throttle regeneration process.
			synchronized(TextureManager.getInstance())
			{
		    	// A call that finds generating already set releases the lock and returns without
		    	// rebuilding.
		    	if (generating)
		    	{
		    		lock.unlock();
		    		return;
		    	}
		    	else
		    		generating = true;
		    	//Get config settings
		    	creepers.clear();
		    	endermen.clear();
		    	// Preferences load first because resetScene, generateMap and setupCamera all read
		    	// the sizes, and setupCamera must follow generateMap, which sets heightMap.
		    	loadPreferences();
		    	resetScene();
		    	generateMap();
		    	setupCamera();	    	
		    	lock.unlock();
		        generating = false;
			}
		}
		/**
		 * Runs on the render thread: it advances camera, mobs and optional daylight and then
		 * renders, all under the lock so a rebuild cannot swap objects mid-frame.
		 */
		@Override
		public void onDrawFrame(GL10 gl) {
			// Calls less than 10 ms after the last frame return at once, which caps drawing at
			// about 100 frames per second.
			long timeElapsed = SystemClock.uptimeMillis() - lastFrameTime;
			//Run only if the rendering is at the proper speed.
			if (timeElapsed < 10)
				return;
			if (resizing)
				return;
			// Clamped so a long pause, such as 5 s asleep, moves the camera and mobs by only 400
			// ms worth.
			if (timeElapsed > 400)
				timeElapsed = 400;
			// Updated before the generating test, so a frame skipped during a rebuild still
			// restarts the timing.
			lastFrameTime = SystemClock.uptimeMillis();

			if (resizing ||generating)
				return;
			
			lock.lock();
			
			//Move the camera and the mobs
			spinCamera(timeElapsed);
			updateCreepers(timeElapsed);
			updateEndermen(timeElapsed);
			if (dayNightEnabled)
				updateDaylight(timeElapsed);
	      
			// Clearing with the fog colour blends the sky into distant fogged terrain.
			frameBuffer.clear(fogColor);
	     	world.renderScene(frameBuffer);
	        world.draw(frameBuffer);
	        frameBuffer.display();
	        lock.unlock();
		}

		
		/**
		 * Called with the new surface size: the old frame buffer is freed, a new one is made, and
		 * the whole scene is rebuilt while the lock is held; the lock is reentrant, so regenerate
		 * can take it again.
		 */
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if(resizing == true)
				return;
			resizing = true;
			lock.lock();
			
			if(frameBuffer != null)
			{
				frameBuffer.freeMemory();
				frameBuffer.dispose();
			}
			
			frameBuffer = new FrameBuffer(gl, width, height);
			this.regenerate();
			resizing = false;
			// Reset so the first frame after the rebuild does not count the rebuild time as
			// elapsed.
			lastFrameTime = SystemClock.uptimeMillis();
			lock.unlock();
		}

		/**
		 * Nothing is prepared here; the frame buffer and scene are created in onSurfaceChanged.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}
		
		/****************************************/
		/*Wallpaper Service methods             */
		/****************************************/

		@Override
		public void onCreate(SurfaceHolder sfcHolder) {
		
			super.onCreate(sfcHolder);
			// Fair, so threads waiting for the lock get it in arrival order and a rebuild thread
			// cannot be starved by the render loop.
			lock = new ReentrantLock(true);
			
			world = new World();
			fogColor = new RGBColor(160, 160, 160);
			
			touchDown = new PointF();
			touchCurrent = new PointF();
			// Starts true so the camera spins before the first touch.
			touchActive = true;
			spinDirection = true;
			
			creepers = new ArrayList<Creeper>();
			endermen = new ArrayList<Enderman>();
			//Initialize rendering
			setRenderer(new WallpaperRenderer());
			
			// Registers this engine's onDrawFrame, onSurfaceChanged and onSurfaceCreated with the
			// renderer.
			setCallbacks(this);
			
			//Clear any previously loaded textures
			TextureManager.getInstance().flush();
			
			//Creator of terrain objects 
			this.modelFactory = new LandscapeModels(MinecraftWallpaperSvc.this.getApplicationContext());

			//Register to handle setting updates
			SharedPreferences prefs = MinecraftWallpaperSvc.this.getApplicationContext().getSharedPreferences("signaling_pref", 0);
			// Listens on the signaling_pref file, not on the default file that loadPreferences
			// reads.
			prefs.registerOnSharedPreferenceChangeListener(this);
			
			this.clock = Calendar.getInstance();
		}

		/**
		 * Ignored during a resize; while invisible the request is kept in reloadPending; otherwise
		 * a new thread runs regenerate, so this callback does not wait for the lock and the full
		 * rebuild.
		 */
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
				
			if (key != "SET")
				return;
			if (resizing)
				return;
			
			if (!this.isVisible())
			{
				this.reloadPending = true;
				return;
			}
			
			Thread rebuild = new Thread(new Runnable(){
				@Override
				public void run() {
					LandscapeEngine.this.regenerate();
				}	
			});
			rebuild.start();
		}
		
		@Override
		public void onTouchEvent(MotionEvent e) {
			// Changes are skipped during a resize or rebuild; otherwise the camera is changed
			// under the lock so a rebuild cannot replace it midway.
			super.onTouchEvent(e);
			
			if (this.resizing || generating)
				return;
			
			this.lock.lock();
			
			CustomCamera camera = this.camera;
			if (camera == null)
			{
				lock.unlock();
				return;
			}
			// Drag scale: 100 px right gives 0.5 horizontally, and 100 px down gives 1.0
			// vertically because vertical uses double the scale.
			float pixelScale = 0.005f;
			
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//stop spin for pointer down.
				camera.stopSpin();
				//Record the touch position.
				this.touchDown.x = e.getX();
				this.touchDown.y = e.getY();
				this.touchCurrent.x = this.touchDown.x;
				this.touchCurrent.y = this.touchDown.y;
				// Stops spinCamera from spinning while the finger is down.
				this.touchActive = false;
				break;
			case MotionEvent.ACTION_UP:
				//Resume spin.
				this.touchActive = true;
				// Direction comes from the total drag since touch-down; no horizontal movement
				// gives false, which spins with negative time.
				this.spinDirection = ((this.touchCurrent.x - this.touchDown.x) * pixelScale > 0);
				camera.resumeSpin();
				
				break;
			case MotionEvent.ACTION_MOVE:
				//Look around for the new coordinates.
				this.touchCurrent.x = e.getX();
				this.touchCurrent.y = e.getY();

				// Deltas are measured from the touch-down point, so each move gives the total drag
				// so far.
				float deltaX = (this.touchCurrent.x - this.touchDown.x) * pixelScale;
				float deltaY = (this.touchCurrent.y - this.touchDown.y) * (2 * pixelScale);
				
				camera.dragHorizontal(deltaX);
				camera.dragVertical(deltaY);
				camera.applyDrag();
				
				break;
			}
			lock.unlock();
		}

		/**
		 * While visible the renderer runs continuously; when hidden it draws only on request. A
		 * rebuild deferred while hidden runs on a new thread once visible.
		 */
		@Override
		 public void onVisibilityChanged(boolean visible) {
			 if (visible) {
		            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		            
		            if(reloadPending)
		            {
		            	reloadPending = false;
		            	Thread rebuild = new Thread(new Runnable(){
		    				@Override
		    				public void run() {
		    					LandscapeEngine.this.regenerate();
		    				}	
		    			});
		    			rebuild.start();
		            }
		        } else {
		        	setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		        }
		    }

	}

}
