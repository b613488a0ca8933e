/*
 * Maps the recipe task's Boolean onto FetchRecipeHandler: true calls recipeSuccessful and false
 * calls recipeFailed with a fixed message. The value is unboxed, so it must not be null.
 */
package net.dorsara.caeii.tasks.recipe;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

public class FetchRecipeTaskCompleteListener implements AsyncTaskCompleteListener<Boolean> {
	
	private FetchRecipeHandler recipeHandler;

	public FetchRecipeTaskCompleteListener(FetchRecipeHandler recipeHandler) {
		this.recipeHandler = recipeHandler;
	}

	@Override
	public void onTaskCompleted(Boolean result) {
		if(result){
			this.recipeHandler.recipeSuccessful();
		}else{
			this.recipeHandler.recipeFailed("Fetching event configuration failed");
		}
	}
}
