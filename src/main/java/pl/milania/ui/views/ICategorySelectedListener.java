/*
 * Package-private callback that receives the chosen category as an int.
 */
package pl.milania.ui.views;

interface ICategorySelectedListener
{
    void onCategorySelected(int category);
}
