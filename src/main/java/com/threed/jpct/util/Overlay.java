package com.threed.jpct.util;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GenericVertexController;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.io.Serializable;

/**
 * <p>
 * A simple textured quad. Its corners are given in screen coordinates and
 * reprojected into the world at a fixed depth each time it is drawn.
 * </p>
 */
public class Overlay implements Serializable {

	private World world;
	private Object3D quad;
	private CornerController controller;
	private int x1;
	private int y1;
	private int x2;
	private int y2;
	/**
	 * A pixel rectangle in the texture, read only while sourceSet is true.
	 */
	private int sourceLeft;
	private int sourceTop;
	private int sourceRight;
	private int sourceBottom;
	private int fifthX;
	private int fifthY;
	private float depth;
	private boolean disposed;
	private boolean sourceSet;
	/**
	 * Passed to reproject2D3D and reused on every update instead of allocating per frame.
	 */
	private SimpleVector corner0;
	private SimpleVector corner1;
	private SimpleVector corner2;
	private SimpleVector corner3;
	private SimpleVector cameraPosition;
	private SimpleVector fifthCorner;
	private Matrix inverseBack;

	/**
	 * Creates the quad over the screen corners (x1, y1) and (x2, y2), drawn at the given depth with
	 * the named texture, and adds it to the world.
	 */
	public Overlay(World world, int x1, int y1, int x2, int y2, float depth, String textureName) {
		this.world = world;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.depth = depth;
		// The sentinel meaning no fifth point is set.
		fifthX = -999999999;
		corner0 = new SimpleVector();
		corner1 = new SimpleVector();
		corner2 = new SimpleVector();
		corner3 = new SimpleVector();
		cameraPosition = new SimpleVector();
		fifthCorner = new SimpleVector();
		inverseBack = new Matrix();

		// Unique vertices 0..3 are p0 (x1,y1), p1 (x1,y2), p3 (x2,y1) and p2 (x2,y2), the order
		// controller.setCorners gets them in.
		SimpleVector p0 = new SimpleVector(x1, y1, depth);
		SimpleVector p1 = new SimpleVector(x1, y2, depth);
		SimpleVector p2 = new SimpleVector(x2, y2, depth);
		SimpleVector p3 = new SimpleVector(x2, y1, depth);
		int tex = TextureManager.getInstance().getTextureID(textureName);
		// Room for exactly the two triangles added below.
		quad = new Object3D(2);
		quad.addTriangle(p0, 0, 0, p1, 0, 1, p3, 1, 0, tex);
		quad.addTriangle(p1, 0, 1, p2, 1, 1, p3, 1, 0, tex);
		// Links the quad back to this overlay; dispose clears the link.
		quad.setUserObject(this);
		controller = new CornerController();
		quad.getMesh().setVertexController(controller, true);
		// Built after the controller is attached, so the controller sees the four unique vertices.
		quad.build();
		world.addObject(quad);
	}

	/**
	 * Removes the quad from its world and releases its references. Later
	 * calls do nothing.
	 */
	public synchronized void dispose() {
		// Synchronized because finalize can run this on another thread; the flag makes a second
		// call do nothing.
		if (!disposed) {
			disposed = true;
			world.removeObject(quad);
			quad.setUserObject(null);
			world = null;
			quad = null;
			this.controller = null;
		}
	}

	
	/**
	 * Draws the quad for the current frame. Nothing happens when the object is hidden or dispose()
	 * has already removed the quad.
	 */
	public void update(FrameBuffer buffer) {
		// disposed is checked first because quad is null after dispose.
		if (!disposed && quad.getVisibility()) {

			// When sourceSet is set, texture coordinates are rebuilt from the pixel rectangle
			// sourceLeft,sourceTop to sourceRight,sourceBottom. For example, sourceLeft = 64 on a
			// 256 pixel wide texture gives u = 0.25.
			if (sourceSet) {

				PolygonManager polyMan = quad.getPolygonManager();
				// Both polygons take the texture of polygon 0.
				int tex = polyMan.getPolygonTexture(0);

				Texture target = TextureManager.getInstance().getTextureByID(tex);
				// The cast to float avoids integer division, which would round every value down to
				// 0 or 1.
				float ulx = (float) sourceLeft / target.getWidth();
				float uly = (float) sourceTop / target.getHeight();
				float urx = (float) sourceRight / target.getWidth();
				float ury = (float) sourceBottom / target.getHeight();

				// The two triangles share the corners (ulx, ury) and (urx, uly), so together they
				// cover the whole rectangle.
				polyMan.setPolygonTexture(0, //
						new TextureInfo(tex, //
								ulx, uly, // 
								ulx, ury, //
								urx, uly //
								));
				polyMan.setPolygonTexture(1, //
						new TextureInfo(tex, //
								ulx, ury, //
								urx, ury, //
								urx, uly //
								));
			}
			
			Camera cam = world.getCamera();
			
			// -999999999 marks that no fifth point is set
			boolean hasFifth = fifthX != -999999999;

			// Corners are p0 = (x1,y1), p1 = (x1,y2), p2 = (x2,y2) and p3 = (x2,y1), all projected
			// to depth.
			SimpleVector p0 = Interact2D.reproject2D3D(cam, buffer, x1, y1,
					//
					depth, corner0);
			SimpleVector p1 = Interact2D.reproject2D3D(cam, buffer, x1, y2,
					//
					depth, corner1);
			
			SimpleVector p2 = Interact2D.reproject2D3D(cam, buffer, x2,
					y2, 
					//
					depth, corner2);
			SimpleVector p3 = Interact2D.reproject2D3D(cam, buffer, x2,
					y1, 
					//
					depth, corner3);
			SimpleVector p4 = null;
			if(hasFifth) {
				p4 = Interact2D.reproject2D3D(cam, buffer, fifthX, fifthY,//
					//
					depth, fifthCorner);
			}

			// The points come back relative to the camera. Adding the camera position must happen
			// before multiplying by the inverse back matrix, or the offset ends up rotated twice.
			Matrix mat = world.getCamera().getBack();
			// Filled into cameraPosition rather than allocating a new vector.
			SimpleVector pos = world.getCamera().getPosition(cameraPosition);
			pos.matMul(mat);

			p0.add(pos);
			p1.add(pos);
			p2.add(pos);
			p3.add(pos);

			// Inverted into inverseBack; from here on, mat is the inverse.
			mat = mat.invert(inverseBack);
			p0.matMul(mat);
			p1.matMul(mat);
			p2.matMul(mat);
			p3.matMul(mat);
			
			if(hasFifth) {
				p4.add(pos);
				p4.matMul(mat);
			}

			// The argument order p0, p1, p3, p2 walks the corners around the rectangle.
			controller.setCorners(p0, p1, p3, p2);
			
			if(hasFifth) {
				// This overwrites the corners set just above, so with a fifth point the quad spans
				// p0, p2, p3 and p4.
				controller.setCorners(p0, p2, p3, p4);
			}

		}
	}

	/**
	 * Runs dispose() on garbage collection too, so a quad that is never removed by hand still
	 * leaves its world.
	 */
	@Override
	protected void finalize() {
		dispose();
	}



	private static class CornerController extends GenericVertexController {

		public void setCorners(SimpleVector v0, SimpleVector v1, SimpleVector v2,
				SimpleVector v3) {
			// The destination mesh holds the four unique vertices, in the order given in the
			// constructor.
			SimpleVector[] dest = getDestinationMesh();
			dest[0].set(v0);
			dest[1].set(v1);
			dest[2].set(v2);
			dest[3].set(v3);
			updateMesh();
		}
	}
}
