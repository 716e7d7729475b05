package com.threed.jpct.a;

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
public class b_2 implements Serializable {

	private World a;
	private Object3D b;
	private a_2 c;
	private int d;
	private int e;
	private int f;
	private int g;
	private int h;
	private int i;
	private int j;
	private int k;
	private int l;
	private int m;
	private float n;
	private boolean o;
	private boolean p;
	private SimpleVector q;
	private SimpleVector r;
	private SimpleVector s;
	private SimpleVector t;
	private SimpleVector u;
	private SimpleVector v;
	private Matrix w;

	/**
	 * Creates the quad over the screen corners (x1, y1) and (x2, y2), drawn at the given depth with
	 * the named texture, and adds it to the world.
	 */
	public b_2(World world, int x1, int y1, int x2, int y2, float depth, String textureName) {
		a = world;
		d = x1;
		e = y1;
		f = x2;
		g = y2;
		n = depth;
		l = -999999999;
		q = new SimpleVector();
		r = new SimpleVector();
		s = new SimpleVector();
		t = new SimpleVector();
		u = new SimpleVector();
		v = new SimpleVector();
		w = new Matrix();

		// Unique vertices 0..3 are p0 (d,e), p1 (d,g), p3 (f,e) and p2 (f,g), the order c.a gets them in.
		SimpleVector p0 = new SimpleVector(d, e, n);
		SimpleVector p1 = new SimpleVector(d, g, n);
		SimpleVector p2 = new SimpleVector(f, g, n);
		SimpleVector p3 = new SimpleVector(f, e, n);
		int tex = TextureManager.getInstance().getTextureID(textureName);
		b = new Object3D(2);
		b.addTriangle(p0, 0, 0, p1, 0, 1, p3, 1, 0, tex);
		b.addTriangle(p1, 0, 1, p2, 1, 1, p3, 1, 0, tex);
		b.setUserObject(this);
		c = new a_2();
		b.getMesh().setVertexController(c, true);
		b.build();
		a.addObject(b);
	}

	/**
	 * Removes the quad from its world and releases its references. Later
	 * calls do nothing.
	 */
	public synchronized void a() {
		if (!o) {
			o = true;
			a.removeObject(b);
			b.setUserObject(null);
			a = null;
			b = null;
			this.c = null;
		}
	}

	
	/**
	 * Draws the quad for the current frame. Nothing happens when the object is hidden or a() has
	 * already removed the quad.
	 */
	public void a(FrameBuffer buffer) {
		if (!o && b.getVisibility()) {

			// When p is set, texture coordinates are rebuilt from the pixel rectangle h,i to j,k.
			// For example, h = 64 on a 256 pixel wide texture gives u = 0.25.
			if (p) {

				PolygonManager polyMan = b.getPolygonManager();
				int tex = polyMan.getPolygonTexture(0);

				Texture target = TextureManager.getInstance().getTextureByID(tex);
				float ulx = (float) h / (float) target.getWidth();
				float uly = (float) i / (float) target.getHeight();
				float urx = (float) j / (float) target.getWidth();
				float ury = (float) k / (float) target.getHeight();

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
			
			Camera cam = a.getCamera();
			
			// -999999999 marks that no fifth point is set
			boolean three = l != -999999999;

			// Corners are p0 = (d,e), p1 = (d,g), p2 = (f,g) and p3 = (f,e), all projected to
			// depth n.
			SimpleVector p0 = Interact2D.reproject2D3D(cam, buffer, d, e,
					//
					n, q);
			SimpleVector p1 = Interact2D.reproject2D3D(cam, buffer, d, g,
					//
					n, r);
			
			SimpleVector p2 = Interact2D.reproject2D3D(cam, buffer, f,
					g, 
					//
					n, s);
			SimpleVector p3 = Interact2D.reproject2D3D(cam, buffer, f,
					e, 
					//
					n, t);
			SimpleVector p4 = null;
			if(three) {
				p4 = Interact2D.reproject2D3D(cam, buffer, l, m,//
					//
					n, v);
			}

			// The points come back relative to the camera. Adding the camera position must happen
			// before multiplying by the inverse back matrix, or the offset ends up rotated twice.
			Matrix mat = a.getCamera().getBack();
			SimpleVector pos = a.getCamera().getPosition(u);
			pos.matMul(mat);

			p0.add(pos);
			p1.add(pos);
			p2.add(pos);
			p3.add(pos);

			mat = mat.invert(w);
			p0.matMul(mat);
			p1.matMul(mat);
			p2.matMul(mat);
			p3.matMul(mat);
			
			if(three) {
				p4.add(pos);
				p4.matMul(mat);
			}

			// The argument order p0, p1, p3, p2 walks the corners around the rectangle.
			c.a(p0, p1, p3, p2);
			
			if(three) {
				c.a(p0, p2, p3, p4);
			}

		}
	}

	/**
	 * Runs a() on garbage collection too, so a quad that is never removed by hand still leaves its
	 * world.
	 */
	@Override
	protected void finalize() {
		a();
	}



	private static class a_2 extends GenericVertexController {

		public void a(SimpleVector a, SimpleVector b, SimpleVector c,
				SimpleVector d) {
			SimpleVector[] dest = getDestinationMesh();
			dest[0].set(a);
			dest[1].set(b);
			dest[2].set(c);
			dest[3].set(d);
			updateMesh();
		}
	}
}
