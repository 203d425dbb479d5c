package pl.milania.ui.views;

/**
 * Base class for activity data. Subclasses provide a public clone method
 * which deep clones the object.
 */
public class BaseActivityData {
	
}
