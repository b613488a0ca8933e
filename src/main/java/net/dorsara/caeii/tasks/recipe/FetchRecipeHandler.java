package net.dorsara.caeii.tasks.recipe;

/**
 * Callbacks for the recipe fetch: success carries no data, failure carries a message.
 */
public interface FetchRecipeHandler {
	
    public void recipeSuccessful();
    public void recipeFailed(String error);
	
	
}
