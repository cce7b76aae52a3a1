/*
 * Links an attribute set to a product group with a priority. It can be passed in an Android Parcel
 * and sorts by priority. The Parcel constructor reads the fields in the order writeToParcel writes
 * them (productGroupId, attributeSetId, priority), so the two must change together. The id from
 * BaseModel is not written to the parcel.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductGroupAttributeSet extends BaseModel implements Parcelable, Comparable<ProductGroupAttributeSet> {
	private long productGroupId;
	private long attributeSetId;
	private int priority;
	
	public ProductGroupAttributeSet() {}
	
	/**
	 * The fields are read as long, long, int. A change in order on either side would shift every
	 * later value.
	 */
	public ProductGroupAttributeSet(Parcel in) {
		productGroupId = in.readLong();
		attributeSetId = in.readLong();
		priority = in.readInt();
	}
	
	public long getProductGroupId() {
		return productGroupId;
	}

	public void setProductGroupId(long productGroupId) {
		this.productGroupId = productGroupId;
	}
	
	public long getAttributeSetId() {
		return attributeSetId;
	}

	public void setAttributeSetId(long attributeSetId) {
		this.attributeSetId = attributeSetId;
	}
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(productGroupId);
		dest.writeLong(attributeSetId);
		dest.writeInt(priority);
	}
	
	/**
	 * Android finds this static CREATOR field by name when it rebuilds instances from a parcel.
	 */
	public static final Parcelable.Creator<ProductGroupAttributeSet> CREATOR = new Parcelable.Creator<ProductGroupAttributeSet>() {
        public ProductGroupAttributeSet createFromParcel(Parcel in) {
            return new ProductGroupAttributeSet(in);
        }

        public ProductGroupAttributeSet[] newArray(int size) {
            return new ProductGroupAttributeSet[size];
        }
    };

    @Override
    public int compareTo(ProductGroupAttributeSet another) {
        // Sorting is ascending by priority, so 1 comes before 5. Equal priorities compare as 0
        // whatever the ids.
        Integer first = Integer.valueOf(this.priority);
        Integer second = Integer.valueOf(another.priority);
        return first.compareTo(second);
    }
}
