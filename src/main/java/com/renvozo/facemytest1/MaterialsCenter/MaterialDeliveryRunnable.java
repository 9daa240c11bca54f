/*
 * Delivers a parsed material to its task's callback, and is posted to the UI thread by
 * MaterialDetailTask.
 */
package com.renvozo.facemytest1.MaterialsCenter;

class MaterialDeliveryRunnable implements Runnable {

	final MaterialDetailTask	task;
	final MaterialInfo			material;

	MaterialDeliveryRunnable(MaterialDetailTask task, MaterialInfo material) {
		this.task = task;
		this.material = material;
	}

	@Override
	public void run() {
		// The callback is read from the task at run time. The task checks that it is non-null
		// before posting this runnable.
		task.callback.onMaterial(material);
	}

}
