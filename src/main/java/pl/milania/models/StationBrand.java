/*
 * Station brands, each mapping a numeric brand id to three drawable resources: map pin, list row
 * and detail view. getBrandById resolves an id and throws the application's exception when no
 * constant has it.
 */
package pl.milania.models;

import pl.milania.R;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;

public enum StationBrand {

	Orlen(1345, R.drawable.brand_orlen_pin, R.drawable.brand_orlen_list, R.drawable.brand_orlen_details),
	Bliska(1346, R.drawable.brand_bliska_pin, R.drawable.brand_bliska_list,  R.drawable.brand_bliska_details),
	Star(1452, R.drawable.brand_star_pin, R.drawable.brand_star_list,   R.drawable.brand_star_details),
	/**
	 * This brand has its own pin but reuses another brand's list and details drawables.
	 */
	Lietuva(1453, R.drawable.brand_lietuva_pin, R.drawable.brand_orlen_list,  R.drawable.brand_orlen_details),
	Ventus(1454, R.drawable.brand_ventus_pin, R.drawable.brand_ventus_list, R.drawable.brand_ventus_details),
	BenzinaPlus(1456, R.drawable.brand_benzinaplus_pin, R.drawable.brand_benzinaplus_list,  R.drawable.brand_benzinaplus_details),
	/**
	 * Ids need not follow declaration order, because lookup compares ids rather than positions.
	 */
	Benzina(1455, R.drawable.brand_benzina_pin,  R.drawable.brand_benzina_list,  R.drawable.brand_benzina_details);
	
	private int mId;
	private int mPin;
	private int mList;
	private int mDetails;
	
	private StationBrand(int id, int pin, int list, int details) {
		mId = id;
		mPin = pin;
		mList = list;
		mDetails = details;
	}
	
	public int getDetailsResourceId() {
		return mDetails;
	}
	
	public int getListResourceId() {
		return mList;
	}
	
	public int getPinResourceId() {
		return mPin;
	}
	
	public int getBrandId() {
		return mId;
	}
	
	public static StationBrand getBrandById(int id) throws OrlenMobileException {
		// Linear scan over all seven constants.
		for(StationBrand brand : StationBrand.values()) {
			if (brand.getBrandId() == id) {
				return brand;
			}
		}
		throw new OrlenMobileException(ERRORS.UNHANDLED_BRAND_TYPE);
	}
	
}
