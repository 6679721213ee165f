/*
 * Plain record for a shop item, with its id, name, description and price as text, plus whether it
 * has been purchased.
 */
package dk.quavania.aRegatta;

public class ShopListing {

	public String id;
	public String name;
	public String description;
	public String price;
	public boolean purchased;

	public ShopListing () {
	}

	public ShopListing (String iId, String iName, String iDescription, String iPrice, boolean iPurchased) {
		this.id = iId;
		this.name = iName;
		this.description = iDescription;
		this.price = iPrice;
		this.purchased = iPurchased;
	}

}
