/*
 * Registers the landscape textures with jPCT's TextureManager and builds template meshes for a
 * tree, a creeper and an enderman. Factory methods then clone those templates into a given World.
 * The constructor loads textures before building any mesh, because each template looks up its
 * texture ID by name, such as "bark" or "creeper". Tree and creature factories parent their clones
 * under a one-triangle dummy root so the whole model moves as one. The creature factories also
 * wrap that root and its keyframe animators in a SpriteHandle, while createSun builds a fresh
 * textured quad on every call.
 */
package com.dradevik.landscape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import animation.Keyframe;
import animation.KeyframeAnimation;
import animation.ObjectAnimator;
import animation.SpriteHandle;

import java.io.InputStream;

public class LandscapeModels {

	/**
	 * Template meshes built once in buildTreeModels; createTree only ever adds clones of these two
	 * to a World.
	 */
	private Object3D trunk;
	private Object3D leaves;
	/**
	 * Needed only by loadBitmap to open the raw image resources.
	 */
	private Context context;
	/**
	 * Creeper part templates built by buildCreeperModels and cloned per instance in createCreeper,
	 * so every creeper shares this geometry.
	 */
	private Object3D creeperArm1;
	private Object3D creeperArm2;
	private Object3D creeperHead;
	private Object3D creeperBody;
	private Object3D creeperLeg1;
	private Object3D creeperLeg2;
	private Object3D creeperEye1;
	private Object3D creeperEye2;
	/**
	 * Enderman part templates, built and cloned the same way as the creeper parts.
	 */
	private Object3D endermanHead;
	private Object3D endermanBody;
	private Object3D endermanArm1;
	private Object3D endermanArm2;
	private Object3D endermanLeg1;
	private Object3D endermanLeg2;
	private Object3D endermanJaw1;
	private Object3D endermanJaw2;
	
	/**
	 * The order matters: the build methods call getTextureID with names that loadTextures
	 * registers.
	 */
	public LandscapeModels(Context context) {
		this.context = context;
		//Textures
		loadTextures();
		//Tree
		buildTreeModels();
		//Creeper
		buildCreeperModels();
		//Enderman
		buildEndermanModels();
	}
	
	/**
	 * Decodes one raw resource into a Bitmap, returning null if decoding throws.
	 */
	private Bitmap loadBitmap(int resource) {
		InputStream is = context.getResources().openRawResource(resource);
		try {
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			return null;
		} finally {
			// Closing happens in finally with its own catch, so a failed close neither hides the
			// decoded bitmap nor turns the call into an exception.
			try {
				is.close();
			} catch (Exception e) {					
			}
		}
	}
	/**
	 * Each part follows the same pattern: addBox with size and position arguments, a replacement
	 * UV array literal, an Object3D built from the three arrays, then cube.reset() before the next
	 * part.
	 */
	private void buildCreeperModels(){
		CubeBuilder cube = new CubeBuilder();
		// One box takes 6 faces × 4 corners × 3 coordinates = 72 floats and 6 faces × 2 triangles
		// × 3 = 36 indices.
		float vertices[] = new float[6 * 12];
		int indices[] = new int[6 * 6];
		float uvs[] = new float[6 * 12];
		
		//Head
		cube.addBox(0.5f, 0.5f, 0.5f, -0.5f, -3.25f, -0.75f, vertices, indices, uvs);
		// The literal replaces the array given to addBox, so the Object3D gets these 24 (u, v)
		// pairs: four per face, one group per face. For example, the first face samples u 0–0.25
		// and v 0.5–0.75, a quarter-width cell of the shared texture.
		uvs = new float[] {
				0, 0.75f,
				0.25f, 0.75f,
				0, 0.5f,
				0.25f, 0.5f,
				
				0.25f, 0.25f,
				0.5f, 0.25f,
				0.25f, 0,
				0.5f, 0,
				
				0, 0.25f,
				0.25f, 0.25f,
				0, 0,
				0.25f, 0,
				
				0.25f, 0.5f,
				0.5f, 0.5f,
				0.25f, 0.25f,
				0.5f, 0.25f,
				
				0, 0.5f,
				0.25f, 0.5f,
				0, 0.25f,
				0.25f, 0.25f,
				
				0, 1,
				0.25f, 1,
				0, 0.75f,
				0.25f, 0.75f,
		};
		// All eight creeper parts sample the single "creeper" texture, registered from
		// R.raw.creep_allin1 in loadTextures.
		creeperHead = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("creeper"));
		cube.reset();
		
		//Body
		cube.addBox(0.5f, 0.75f, 0.25f, -0.5f, -1.5f, -0.5f, vertices, indices, uvs);
		// Body cells are narrower than the head's. The first face spans u 0.25–0.4375, a width of
		// 0.1875. The last two faces reuse the same cell, u 0.25–0.4375 and v 0.875–1.
		uvs = new float[] {
				0.25f, 0.875f,
				0.4375f, 0.875f,
				0.25f, 0.5f,
				0.4375f, 0.5f,
				
				0.4375f, 0.875f,
				0.5625f, 0.875f,
				0.4375f, 0.5f,
				0.5625f, 0.5f,
				
				0.5625f, 0.875f,
				0.75f, 0.875f,
				0.5625f, 0.5f,
				0.75f, 0.5f,
				
				0.75f, 0.875f,
				0.875f, 0.875f,
				0.75f, 0.5f,
				0.875f, 0.5f,
				
				0.25f, 1,
				0.4375f, 1,
				0.25f, 0.875f,
				0.4375f, 0.875f,
				
				0.25f, 1,
				0.4375f, 1,
				0.25f, 0.875f,
				0.4375f, 0.875f,
		};
		creeperBody = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("creeper"));
		cube.reset();
		
		//Arm1
		cube.addBox(0.25f, 0.375f, 0.25f, -1, -1, -1.5f, vertices, indices, uvs);
		// Both arms and both legs use separate but identical literals, so changing one limb's
		// mapping does not change the others.
		uvs = new float[] {
				0.5f, 0.1875f,
				0.625f, 0.1875f,
				0.5f, 0,
				0.625f, 0,
				
				0.625f, 0.5f,
				0.75f, 0.5f,
				0.625f, 0.3125f,
				0.75f, 0.3125f,
				
				0.75f, 0.1875f,
				0.875f, 0.1875f,
				0.75f, 0,
				0.875f, 0,
				
				0.5f, 0.5f,
				0.625f, 0.5f,
				0.5f, 0.3125f,
				0.625f, 0.3125f,
				
				0.5f, 0.3125f,
				0.75f, 0.3125f,
				0.5f, 0.1875f,
				0.75f, 0.1875f,
				
				0.5f, 0.3125f,
				0.75f, 0.3125f,
				0.5f, 0.1875f,
				0.75f, 0.1875f,
		};
		creeperArm1 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("creeper"));
		cube.reset();
		

		//Arm2
		cube.addBox(0.25f, 0.375f, 0.25f, 0, -1, -1.5f, vertices, indices, uvs);
		uvs = new float[] {
				0.5f, 0.1875f,
				0.625f, 0.1875f,
				0.5f, 0,
				0.625f, 0,
				
				0.625f, 0.5f,
				0.75f, 0.5f,
				0.625f, 0.3125f,
				0.75f, 0.3125f,

				0.75f, 0.1875f,
				0.875f, 0.1875f,
				0.75f, 0,
				0.875f, 0,
				
				0.5f, 0.5f,
				0.625f, 0.5f,
				0.5f, 0.3125f,
				0.625f, 0.3125f,
				
				0.5f, 0.3125f,
				0.75f, 0.3125f,
				0.5f, 0.1875f,
				0.75f, 0.1875f,
				
				0.5f, 0.3125f,
				0.75f, 0.3125f,
				0.5f, 0.1875f,
				0.75f, 0.1875f,
		};
		creeperArm2 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("creeper"));
		cube.reset();
		
		//Leg1
		cube.addBox(0.25f, 0.375f, 0.25f, -1, -1, 0.5f, vertices, indices, uvs);
		uvs = new float[] {
				0.5f, 0.1875f,
				0.625f, 0.1875f,
				0.5f, 0,
				0.625f, 0,
				
				0.625f, 0.5f,
				0.75f, 0.5f,
				0.625f, 0.3125f,
				0.75f, 0.3125f,

				0.75f, 0.1875f,
				0.875f, 0.1875f,
				0.75f, 0,
				0.875f, 0,
				
				0.5f, 0.5f,
				0.625f, 0.5f,
				0.5f, 0.3125f,
				0.625f, 0.3125f,
				
				0.5f, 0.3125f,
				0.75f, 0.3125f,
				0.5f, 0.1875f,
				0.75f, 0.1875f,
				
				0.5f, 0.3125f,
				0.75f, 0.3125f,
				0.5f, 0.1875f,
				0.75f, 0.1875f,
		};
		creeperLeg1 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("creeper"));
		cube.reset();
		
		//Leg2
		cube.addBox(0.25f, 0.375f, 0.25f, 0, -1, 0.5f, vertices, indices, uvs);
		uvs = new float[] {
				0.5f, 0.1875f,
				0.625f, 0.1875f,
				0.5f, 0,
				0.625f, 0,
				
				0.625f, 0.5f,
				0.75f, 0.5f,
				0.625f, 0.3125f,
				0.75f, 0.3125f,

				0.75f, 0.1875f,
				0.875f, 0.1875f,
				0.75f, 0,
				0.875f, 0,
				
				0.5f, 0.5f,
				0.625f, 0.5f,
				0.5f, 0.3125f,
				0.625f, 0.3125f,
				
				0.5f, 0.3125f,
				0.75f, 0.3125f,
				0.5f, 0.1875f,
				0.75f, 0.1875f,
				
				0.5f, 0.3125f,
				0.75f, 0.3125f,
				0.5f, 0.1875f,
				0.75f, 0.1875f,
		};
		creeperLeg2 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("creeper"));
		cube.reset();
		
		//Eye1
		cube.addBox(0.0625f, 0.0625f, 0.0625f, -2, -27, 0, vertices, indices, uvs);
		uvs = new float[] {
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
				
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
				
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
				
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
				
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
				
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
		};
		creeperEye1 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("creeper"));
		cube.reset();
		
		//Eye2
		cube.addBox(0.0625f, 0.0625f, 0.0625f, 1, -27, 0, vertices, indices, uvs);
		uvs = new float[] {
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
				
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
				
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
				
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
				
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
				
				0, 0.0625f,
				0.0625f, 0.0625f,
				0, 0,
				0.0625f, 0,
		};
		creeperEye2 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("creeper"));		
	}
	
	/**
	 * Follows buildCreeperModels step for step. The head uses the "enderman_head" texture and
	 * every other part uses "enderman_body".
	 */
	private void buildEndermanModels(){
		CubeBuilder cube = new CubeBuilder();
		float vertices[] = new float[6 * 12];
		int indices[] = new int[6 * 6];
		float uvs[] = new float[6 * 12];
		
		//Head
		cube.addBox(0.5f, 0.5f, 0.5f, -0.5f, -5.5f, -0.5f, vertices, indices, uvs);
		// The head faces each take a half-by-half quadrant of the head texture. For example, the
		// first face covers u 0–0.5 and v 0–0.5.
		uvs = new float[] {
				0, 0.5f,
				0.5f, 0.5f,
				0, 0,
				0.5f, 0,
				
				0.5f, 0.5f,
				1, 0.5f,
				0.5f, 0,
				1, 0,
				
				0, 1,
				0.5f, 1,
				0, 0.5f,
				0.5f, 0.5f,

				0.5f, 0.5f,
				1, 0.5f,
				0.5f, 0,
				1, 0,
				
				0.5f, 1,
				1, 1,
				0.5f, 0.5f,
				1, 0.5f,

				0.5f, 1,
				1, 1,
				0.5f, 0.5f,
				1, 0.5f,
		};
		endermanHead = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("enderman_head"));
		cube.reset();
		
		//Body
		cube.addBox(0.5f, 0.75f, 0.25f, -0.5f, -3, -0.5f, vertices, indices, uvs);
		uvs = new float[] {
				0, 0.5f,
				0.25f, 0.5f,
				0, 0,
				0.25f, 0,
				
				0.25f, 0.5f,
				0.5f, 0.5f,
				0.25f, 0,
				0.5f, 0,

				0.5f, 0.5f,
				0.75f, 0.5f,
				0.5f, 0,
				0.75f, 0,
				
				0.75f, 0.5f,
				1, 0.5f,
				0.75f, 0,
				1, 0,

				0, 0.25f,
				0.25f, 0.25f,
				0, 0,
				0.25f, 0,

				0, 0.25f,
				0.25f, 0.25f,
				0, 0,
				0.25f, 0,
		};
		endermanBody = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("enderman_body"));
		cube.reset();
		
		//ArmLeft
		cube.addBox(0.125f, 1.5f, 0.125f, -2, -1, -0.5f, vertices, indices, uvs);
		uvs = new float[] {
				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,
				
				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,
				
				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,

				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,
				
				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,

				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,
		};
		endermanArm1 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("enderman_body"));
		cube.reset();
		
		//ArmRight
		cube.addBox(0.125f, 1.5f, 0.125f, 1, -1, -0.5f, vertices, indices, uvs);
		uvs = new float[] {
				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,
				
				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,
				
				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,

				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,
				
				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,

				0, 1,
				0.25f, 1,
				0, 0,
				0.25f, 0,
		};
		endermanArm2 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("enderman_body"));
		cube.reset();
		
		//LegLeft
		cube.addBox(0.125f, 1.5f, 0.125f, -3, -1.5f, -0.5f, vertices, indices, uvs);
		// The legs map every face to the strip u 0.75–1, again over the full height of the body
		// texture.
		uvs = new float[] {
				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,
				
				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,
				
				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,

				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,
				
				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,

				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,
		};
		endermanLeg1 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("enderman_body"));
		cube.reset();
		
		//LegRight
		cube.addBox(0.125f, 1.5f, 0.125f, 2, -1.5f, -0.5f, vertices, indices, uvs);
		uvs = new float[] {
				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,
				
				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,
				
				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,

				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,
				
				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,

				0.75f, 1,
				1, 1,
				0.75f, 0,
				1, 0,
		};
		endermanLeg2 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("enderman_body"));
		cube.reset();
		
		//JawLeft
		cube.addBox(0.0625f, 0.25f, 0.125f, -5, -10.5f, -0.5f, vertices, indices, uvs);
		uvs = new float[] {
				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,
				
				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,
				
				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,

				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,
				
				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,

				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,
		};
		endermanJaw1 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("enderman_body"));
		cube.reset();
		
		//JawRight
		cube.addBox(0.0625f, 0.25f, 0.125f, 4, -10.5f, -0.5f, vertices, indices, uvs);
		uvs = new float[] {
				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,
				
				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,
				
				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,

				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,
				
				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,

				0.75f, 0.25f,
				1, 0.25f,
				0.75f, 0,
				1, 0,
		};
		endermanJaw2 = new Object3D(vertices, uvs, indices, TextureManager.getInstance().getTextureID("enderman_body"));	
	}
	
	/**
	 * Builds the trunk from hand-written quads and the leaf canopy from CubeBuilder blocks. Both
	 * are stored as templates for createTree.
	 */
	private void buildTreeModels() {
		TextureManager tm = TextureManager.getInstance();
		// Create block with 1x1x6
		float[] trunkVertices = new float[] { 0, 0, 0, 1, 0, 0, 0, -6, 0, 1, -6, 0, 

		1, 0, 0, 1, 0, 1, 1, -6, 0, 1, -6, 1,

		1, 0, 1, 0, 0, 1, 1, -6, 1, 0, -6, 1, 

		0, 0, 1, 0, 0, 0, 0, -6, 1, 0, -6, 0,

		0, -6, 0, 1, -6, 0, 0, -6, 1, 1, -6, 1

		};

		// Sizes follow the five faces: 5 × 6 = 30 indices and 5 × 4 × 2 = 40 texture coordinates.
		int[] index = new int[30];
		float[] uv = new float[40];
		int pos = 0;
		int tpos = 0;
		for (int i = 0; i < 5; i++) {
			// Each face yields triangles (k, k+3, k+2) and (k, k+1, k+3) over its four corners.
			// For i = 1, k = 4 this gives 4,7,6 and 4,5,7.
			int k = i * 4;
			index[pos++] = k + 0;
			index[pos++] = k + 3;
			index[pos++] = k + 2;
			index[pos++] = k + 0;
			index[pos++] = k + 1;
			index[pos++] = k + 3;

			// Every face gets the same UVs, with v running 0 to 6 along the 6-unit height: corners
			// at y = 0 get v = 6 and corners at y = -6 get v = 0.
			uv[tpos++] = 0;
			uv[tpos++] = 6;
			uv[tpos++] = 1;
			uv[tpos++] = 6;
			uv[tpos++] = 0;
			uv[tpos++] = 0;
			uv[tpos++] = 1;
			uv[tpos++] = 0;
		}
		// "bark" must already be registered, which the constructor ensures by calling loadTextures
		// first.
		trunk = new Object3D(trunkVertices, uv, index, tm.getTextureID("bark"));
		
		// Room for 41 leaf blocks: 1 on top, 8 + 24 + 8 in the layers below
		float vertices[] = new float[41 * 6 * 12];
		int indices[] = new int[41 * 6 * 6];
		float texture[] = new float[41 * 6 * 8];
		CubeBuilder cube = new CubeBuilder();
		cube.addBlock(0, -7, 0, vertices, indices, texture);
		
		for (int i = -1; i <= 1; i++) {
			for (int k = -1; k <= 1; k++) {
				// Skipping i = k = 0 leaves the centre column, where the trunk's 1×1 cross-section
				// stands, so the 3×3 layer adds 8 blocks.
				if (i != 0 || k != 0) {
					cube.addBlock(i, -6, k, vertices, indices, texture);
				}
			}
		}
		// The 5×5 layer minus its centre adds 24 blocks, making the canopy widest here.
		for (int i = -2; i <= 2; i++) {
			for (int k = -2; k <= 2; k++) {
				if (i != 0 || k != 0) {
					cube.addBlock(i, -5, k, vertices, indices, texture);
				}
			}
		}
		for (int i = -1; i <= 1; i++) {
			for (int k = -1; k <= 1; k++) {
				if (i != 0 || k != 0) {
					cube.addBlock(i, -4, k, vertices, indices, texture);
				}
			}
		}		
		// The name "leafs" must match the spelling registered in loadTextures.
		leaves = new Object3D(vertices, texture, indices, tm.getTextureID("leafs"));
	}
	
	/**
	 * Clones the creeper templates, animates the limbs, adds everything to the world and returns a
	 * handle whose root moves the whole creeper.
	 */
	public SpriteHandle createCreeper(World world){
		Object3D head = creeperHead.cloneObject();
		Object3D body = creeperBody.cloneObject();
		Object3D arm1 = creeperArm1.cloneObject();
		Object3D arm2 = creeperArm2.cloneObject();
		Object3D leg1 = creeperLeg1.cloneObject();
		Object3D leg2 = creeperLeg2.cloneObject();
		Object3D eye1 = creeperEye1.cloneObject();
		Object3D eye2 = creeperEye2.cloneObject();
		// A one-triangle Object3D that only serves as the parent. Moving or rotating it transforms
		// every child part.
		Object3D resultObject = new Object3D(1);
		
		// build() runs before setRotationPivot because jPCT's build() computes its own pivot.
		// Calling it afterwards would replace the hinge set here.
		arm1.build();
		arm1.setRotationPivot(new SimpleVector(0,-6f/16f,-2f/16f));
		
		arm2.build();
		arm2.setRotationPivot(new SimpleVector(0, -6f/16f,-2f/16f));
		
		leg1.build();
		leg1.setRotationPivot(new SimpleVector(0, -6/16f, 0));
		
		leg2.build();
		leg2.setRotationPivot(new SimpleVector(0, -6/16f, 0));
		
		// The keyframes are at times 0, 250, 750 and 1000, with first rotation values 0, -0.35,
		// 0.35 and 0. The sequence starts and ends on the same values, so it can repeat without a
		// jump.
		KeyframeAnimation animation = new KeyframeAnimation();
		Keyframe frame = new Keyframe();
		frame.interpolation = 0;
		frame.time = 0;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 250;
		frame.rotation = new float[] {-0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 750;
		frame.rotation = new float[] {0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 1000;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		ObjectAnimator armAnimation1 = new ObjectAnimator(arm1);
		armAnimation1.addAnimation(animation);
		
		// This sequence has the opposite signs. arm1 and leg2 follow the first sequence while arm2
		// and leg1 follow this one, so each arm swings against its neighbouring limb.
		animation = new KeyframeAnimation();
		frame = new Keyframe();
		frame.interpolation = 0;
		frame.time = 0;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 250;
		frame.rotation = new float[] {0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 750;
		frame.rotation = new float[] {-0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 1000;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		ObjectAnimator armAnimation2 = new ObjectAnimator(arm2);
		armAnimation2.addAnimation(animation);
		
		animation = new KeyframeAnimation();
		frame = new Keyframe();
		frame.interpolation = 0;
		frame.time = 0;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 250;
		frame.rotation = new float[] {-0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 750;
		frame.rotation = new float[] {0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 1000;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		ObjectAnimator legAnimation2 = new ObjectAnimator(leg2);
		legAnimation2.addAnimation(animation);
		
		animation = new KeyframeAnimation();
		frame = new Keyframe();
		frame.interpolation = 0;
		frame.time = 0;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 250;
		frame.rotation = new float[] {0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 750;
		frame.rotation = new float[] {-0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 1000;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		ObjectAnimator legAnimation1 = new ObjectAnimator(leg1);
		legAnimation1.addAnimation(animation);
		
		// Every clone and the root are added to the world before parenting. The children are
		// separate world objects that only inherit the root's transform.
		world.addObject(head);
		world.addObject(body);
		world.addObject(arm1);
		world.addObject(arm2);
		world.addObject(leg1);
		world.addObject(leg2);
		world.addObject(eye1);
		world.addObject(eye2);
		
		world.addObject(resultObject);
		
		resultObject.addChild(head);
		resultObject.addChild(body);
		resultObject.addChild(arm1);
		resultObject.addChild(arm2);
		resultObject.addChild(leg1);
		resultObject.addChild(leg2);
		resultObject.addChild(eye1);
		resultObject.addChild(eye2);
		
		// The handle holds the root and four animators, in the order arm1, leg1, arm2, leg2.
		SpriteHandle result = new SpriteHandle();
		result.setRoot(resultObject);
		result.addAnimator(armAnimation1);
		result.addAnimator(legAnimation1);
		result.addAnimator(armAnimation2);
		result.addAnimator(legAnimation2);
		return result;
	}
	
	/**
	 * Returns a new 2×2 quad in the z = 0 plane with the "sun" texture. Nothing is cached, so each
	 * call creates another object.
	 */
	public Object3D createSun(){
		float vertices[] = new float[] {
				-1, 1, 0,
				1, 1, 0,
				-1, -1, 0,
				1, -1, 0
		};
		// Triangles 0,1,3 and 0,3,2 split the square along the diagonal from corner 0 at (-1, 1)
		// to corner 3 at (1, -1).
		int indices[] = new int[] {
				0, 1, 3,
				0, 3, 2
		};

		float texture[] = new float[] {
				0, 1,
				1, 1,
				0, 0,
				1, 0,
		};
		Object3D result = new Object3D(vertices, texture, indices, TextureManager.getInstance().getTextureID("sun"));
		// Transparency 15 lets the sun texture blend with what lies behind it.
		result.setTransparency(15);
		
		return result;
	}
	
	/**
	 * Builds an enderman like createCreeper, but only the arms are animated and the legs get a
	 * fixed tilt.
	 */
	public SpriteHandle createEnderman(World world){
		Object3D head = endermanHead.cloneObject();
		Object3D body = endermanBody.cloneObject();
		Object3D arm1 = endermanArm1.cloneObject();
		Object3D arm2 = endermanArm2.cloneObject();
		Object3D leg1 = endermanLeg1.cloneObject();
		Object3D leg2 = endermanLeg2.cloneObject();
		Object3D jaw1 = endermanJaw1.cloneObject();
		Object3D jaw2 = endermanJaw2.cloneObject();
		Object3D resultObject = new Object3D(1);
		
		// Here parenting happens before the world insertion, the reverse of createCreeper's order.
		resultObject.addChild(head);
		resultObject.addChild(body);
		resultObject.addChild(arm1);
		resultObject.addChild(arm2);
		resultObject.addChild(leg1);
		resultObject.addChild(leg2);
		resultObject.addChild(jaw1);
		resultObject.addChild(jaw2);
		
		// The legs are built, given a pivot at y = -2.25, then rotated once by 18/60 = 0.3 radians
		// about X. This is a permanent pose, since no animator is attached to them.
		leg1.build();
		leg2.build();
		leg1.setRotationPivot(new SimpleVector(0, -2.25f, 0));
		leg2.setRotationPivot(new SimpleVector(0, -2.25f, 0));
		leg1.rotateX(18f/60f);
		leg2.rotateX(18f/60f);
		
		arm1.build();
		arm2.build();
		arm1.setRotationPivot(new SimpleVector(0, -1.5f, 0));
		arm2.setRotationPivot(new SimpleVector(0, -1.5f, 0));
		
		world.addObject(head);
		world.addObject(body);
		world.addObject(arm1);
		world.addObject(arm2);
		world.addObject(leg1);
		world.addObject(leg2);
		world.addObject(jaw1);
		world.addObject(jaw2);
		
		world.addObject(resultObject);
		
		// The same swing shape as the creeper's, but with keyframes at 0, 500, 1500 and 2000, so
		// each cycle lasts twice as long.
		KeyframeAnimation animation = new KeyframeAnimation();
		Keyframe frame = new Keyframe();
		frame.interpolation = 0;
		frame.time = 0;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 500;
		frame.rotation = new float[] {-0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 1500;
		frame.rotation = new float[] {0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 2000;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		ObjectAnimator armAnimation1 = new ObjectAnimator(arm1);
		armAnimation1.addAnimation(animation);
		
		animation = new KeyframeAnimation();
		frame = new Keyframe();
		frame.interpolation = 0;
		frame.time = 0;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 500;
		frame.rotation = new float[] {0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 1500;
		frame.rotation = new float[] {-0.35f, 1, 0, 0};
		animation.addKeyframe(frame);
		
		frame = new Keyframe();
		frame.interpolation = 1;
		frame.time = 2000;
		frame.rotation = new float[] {0, 1, 0, 0};
		animation.addKeyframe(frame);
		
		ObjectAnimator armAnimation2 = new ObjectAnimator(arm2);
		armAnimation2.addAnimation(animation);
		
		// Only the two arm animators are registered. The jaws and head stay still relative to the
		// root.
		SpriteHandle result = new SpriteHandle();
		result.setRoot(resultObject);
		result.addAnimator(armAnimation1);
		result.addAnimator(armAnimation2);
		
		return result;
	}
	
	/**
	 * Decodes each raw image and registers it with the TextureManager under the name at the same
	 * index in names.
	 */
	public void loadTextures(){
		TextureManager tm = TextureManager.getInstance();
		
		int txt[] = {
				R.raw.grass, 
				R.raw.ground, 
				R.raw.bark, 
				R.raw.leafs, 
				R.raw.grass2, 
				R.raw.creep_allin1, 
				R.raw.sun,
				R.raw.enderman_head,
				R.raw.enderman_body,
		};
		// This array must stay index-aligned with txt. Adding a resource to one array without the
		// other pairs names with the wrong images or overruns names.
		String names[] = {
				"grass",
				"ground",
				"bark",
				"leafs",
				"grass2",
				"creeper",
				"sun",
				"enderman_head",
				"enderman_body",
		};
		
		for(int i = 0; i < txt.length; i++){
			Bitmap bitmap = loadBitmap(txt[i]);
			// The second Texture argument enables the alpha channel. Turning filtering off keeps
			// texel edges sharp on these low-resolution images.
			Texture texture = new Texture(bitmap, true);
			texture.setFiltering(false);
			tm.addTexture(names[i], texture);
		}
	}
	
	/**
	 * Clones the trunk and leaf templates under a new dummy root and adds all three objects to the
	 * world. Callers position the tree by moving the returned root.
	 */
	public Object3D createTree(World world){
		Object3D trunk = this.trunk.cloneObject();
		Object3D leaves = this.leaves.cloneObject();
		Object3D result = new Object3D(1);
		
		// The leaves get the same transparency level as the sun, applied to the clone so the
		// template keeps its own setting.
		leaves.setTransparency(15);
		world.addObject(leaves);
		world.addObject(trunk);
		world.addObject(result);
		result.addChild(trunk);
		result.addChild(leaves);
		
		return result;
	}
}
