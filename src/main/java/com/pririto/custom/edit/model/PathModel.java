/*
 * Serializable list of drawing steps (move, line, quadratic curve, arc, oval and rounded
 * rectangle) that can be replayed into an android.graphics.Path at any scale. Steps are appended
 * with addAction or with the moveTo, lineTo and oval helpers, which return this for chaining.
 * cloneNew deep-copies every step. toPath multiplies the stored coordinates by the scale and
 * closes the result.
 */
package com.pririto.custom.edit.model;

import android.graphics.Path;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

public class PathModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_NORMAL = 0;

	final int pathtype;

	/**
	 * Action.actiontype stores the id, not the ordinal. formID returns null for an unknown id.
	 */
	public enum ActionType{
		MOVE_TO(0),
		LINE_TO(1),
		QUAD_TO(2),
		ARC_TO(3),
		ADD_OVAL(4),
		ADD_ROUNDRECT(5);

		public final int id;
		ActionType(int id){
			this.id = id;
		}

		public static ActionType formID(int id){
			for(ActionType a : values()){
				if(id == a.id){
					return a;
				}
			}
			return null;
		}
	}

	/**
	 * One step, whose fields mean different things by type. QUAD_TO uses x,y as the control point
	 * and width,height as the end point. ARC_TO and ADD_OVAL treat x,y,width,height as a bounding
	 * box. ADD_ROUNDRECT reuses startangle and sweepangle as corner radii.
	 */
	public static class Action implements Serializable{
		private static final long serialVersionUID = 1L;
		final public int actiontype;
		public float x;
		public float y;
		public float width;
		public float height;
		public float startangle;
		public float sweepangle;
		/**
		 * A negative value means counter-clockwise for ovals and rounded rectangles; zero or
		 * positive means clockwise.
		 */
		public int direction;

		public Action(ActionType type, float x, float y, float w, float h, float startangle, float sweep, int direction){
			this.actiontype = type.id;
			this.x = x;
			this.y = y;
			this.width = w;
			this.height = h;
			this.startangle = startangle;
			this.sweepangle = sweep;
			this.direction = direction;
		}

		Action cloneNew(){
			return new Action(actiontype, x, y, width, height, startangle, sweepangle, direction);
		}


		/**
		 * Takes the raw id so that cloneNew keeps an actiontype even when it matches no
		 * ActionType.
		 */
		private Action(int actiontype, float x, float y, float w, float h, float startangle, float sweep, int direction){
			this.actiontype = actiontype;
			this.x = x;
			this.y = y;
			this.width = w;
			this.height = h;
			this.startangle = startangle;
			this.sweepangle = sweep;
			this.direction = direction;
		}
	}

	final ArrayList<Action> actions = new ArrayList<>();

	public PathModel(int pathtype) {
		this.pathtype = pathtype;
	}

	public PathModel() {
		this.pathtype = 0;
	}

	/**
	 * A null action is ignored.
	 */
	public PathModel addAction(Action action){
		if(null != action){
			actions.add(action);
		}
		return this;
	}

	public PathModel cloneNew(){
		PathModel cloned = new PathModel(pathtype);
		for(Action action : actions){
			cloned.actions.add(action.cloneNew());
		}

		return cloned;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this path.
	 */
	public ArrayList<Action> getActions() {
		return actions;
	}

	public PathModel lineTo(float x, float y){
		Action action = new Action(ActionType.LINE_TO, x, y, 0,0,0,0,0);
		actions.add(action);
		return this;
	}

	public PathModel moveTo(float x, float y){
		Action action = new Action(ActionType.MOVE_TO, x, y, 0,0,0,0,0);
		actions.add(action);
		return this;
	}

	public PathModel oval(float left, float top, float w, float h){
		Action action = new Action(ActionType.ADD_OVAL, left, top, w,h,0,0,0);
		actions.add(action);
		return this;
	}

	public Path toPath(float scale){
		// A non-positive scale or an empty step list gives null rather than an empty Path.
		if(scale <= 0.f || actions.isEmpty()){
			return null;
		}

		Path path = new Path();
		for(Action action : actions){
			ActionType type = ActionType.formID(action.actiontype);
			// Steps with an unknown type id are skipped.
			if(null == type){
				continue;
			}
			switch(type){
				case MOVE_TO:{
					path.moveTo(action.x * scale, action.y * scale);
					break;
				}

				case LINE_TO:{
					path.lineTo(action.x * scale, action.y * scale);
					break;
				}

				case QUAD_TO:{
					path.quadTo(action.x * scale, action.y * scale, action.width * scale, action.height * scale);
					break;
				}

				// Only the box is scaled; the start and sweep angles are used as stored.
				case ARC_TO:{
					path.arcTo(new RectF(action.x * scale, action.y * scale,
							action.x * scale + action.width * scale,
							action.y * scale + action.height * scale),
							action.startangle,
							action.sweepangle
					);
					break;
				}

				case ADD_OVAL:{
					path.addOval(new RectF(action.x * scale, action.y * scale,
									action.x * scale + action.width * scale,
									action.y * scale + action.height * scale),
							action.direction < 0 ? Path.Direction.CCW : Path.Direction.CW
					);
					break;
				}

				case ADD_ROUNDRECT:{
					// The corner radii are scaled along with the box.
					path.addRoundRect(new RectF(action.x * scale, action.y * scale,
									action.x * scale + action.width * scale,
									action.y * scale + action.height * scale),
							action.startangle * scale,
							action.sweepangle * scale,
							action.direction < 0 ? Path.Direction.CCW : Path.Direction.CW
					);
					break;
				}
			}
		}

		// Closing ends the current contour after all steps have run.
		path.close();
		return path;
	}
}
