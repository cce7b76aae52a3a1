/*
 * One cart line: a product, its quantity, status, chosen modifiers, combo sub-items and discounts,
 * plus a per-unit finalPrice. setProduct builds the modifiers and sub-items and adds their
 * tax-adjusted prices to the product price. addDiscount lowers finalPrice, then
 * recalculateSubItemsPriceAndModifiersPriceAndDiscounts passes the parent's discounts down to each
 * sub-item and modifier. recalculateFinalPrice rebuilds the undiscounted price and replays the
 * current discounts. Totals and taxes multiply the unit price by quantity and round to two places,
 * and the cash and inclusive-tax paths read the menu from the shared ShoppingCart instance.
 */
package com.garbevia.bestring.models;

import android.content.Context;

import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.utils.Constants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sorting puts items with the same status together, ordered by display name, and orders different
 * statuses by ProductStatus declaration order.
 */
public class ShoppingCartItem extends BaseModel
		implements Comparable<ShoppingCartItem>
{
	
	/**
	 * Multiplies every unit figure in the totals, and is copied onto each combo sub-item during
	 * redistribution.
	 */
	private int					quantity;
	/**
	 * addDiscount moves this to DISCOUNTED. DELETED and VOIDED make sub-item and modifier
	 * redistribution a no-op.
	 */
	private ProductStatus		status						= ProductStatus.REGULAR_PRICE;
	
	private Product				product;
	
	private List<OrderItemDiscount>	discounts					= new ArrayList<>();
	private List<ShoppingCartItemModifier>		modifiers					= new ArrayList<>();
	/**
	 * Stays null unless setProduct receives a COMBO product or a list is set directly.
	 */
	private List<SubShoppingCartItem>		subShoppingCartItems;
	
	/**
	 * Per-unit price with modifiers and combo price changes added and current discounts taken off.
	 * It is kept unrounded until a total is asked for.
	 */
	private BigDecimal			finalPrice					= BigDecimal.ZERO;
	
	
	
	public int getQuantity()
	{
		return quantity;
	}
	
	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}
	
	public ProductStatus getStatus()
	{
		return status;
	}
	
	public void setStatus(ProductStatus status)
	{
		this.status = status;
	}
	
	public Product getProduct()
	{
		return product;
	}
	
	/**
	 * Resets finalPrice to the bare product price, then adds extras. If the product has no
	 * selected modifiers, the existing modifier list is left as it is and none of it is added to
	 * the price.
	 */
	public void setProduct(Product product)
	{
		this.product = product;
		this.setFinalPrice(product.getPrice());
		
		if (product.getSelectedModifiers() != null
			&& product.getSelectedModifiers().size() > 0)
		{
			modifiers.clear();
			
			for (Modifier modifier : product.getSelectedModifiers())
			{
				ShoppingCartItemModifier shoppingCartModifier = new ShoppingCartItemModifier(modifier, product.getTaxRate());

				modifiers.add(shoppingCartModifier);
				// Example: product 5.00 with two modifiers adjusted to 0.50 each gives a
				// finalPrice of 6.00.
				setFinalPrice(getFinalPrice().add(modifier.getAdjustedPrice(product.getTaxRate())));
			}
		}
		
		if (product.getProductClass() == ProductClass.COMBO)
		{
			// A fresh list on every call, so sub-items from a previous product are dropped.
			// Selections with no chosen product are skipped.
			subShoppingCartItems = new ArrayList<>();
			
			if (product.getSelections() != null)
			{
				for (ComboSelection selection : product.getSelections())
				{
					if (selection.getSelectedProduct() != null)
					{
						// The sub-item keeps the parent's tax rate, and getOriginalComboPrice
						// reads it back through getParentTaxRate.
						SubShoppingCartItem shoppingCartItem = new SubShoppingCartItem(product.getTaxRate());
						
						shoppingCartItem.setProduct(selection.getSelectedProduct());

						// Only the selection's tax-adjusted price change is added, not its full
						// price, because the combo's own price already covers the base.
						setFinalPrice(getFinalPrice().add(shoppingCartItem.getProduct().getAdjustedPriceChange(product.getTaxRate())));
						
						if (selection.getSelectedProduct().getSelectedModifiers() != null)
						{
							for (Modifier modifier : selection.getSelectedProduct().getSelectedModifiers())
							{
								ShoppingCartItemModifier shoppingCartModifier = new ShoppingCartItemModifier(modifier, product.getTaxRate());

								shoppingCartItem.getModifiers().add(shoppingCartModifier);
								this.setFinalPrice(getFinalPrice().add(modifier.getAdjustedPrice(product.getTaxRate())));
							}
						}
						
						subShoppingCartItems.add(shoppingCartItem);
					}
				}
			}
		}
	}
	
	public double getDefaultAndCashTaxRate()
	{
		return product.getTaxRate();
	}
	
	public BigDecimal getFinalPrice()
	{
		return finalPrice;
	}
	
	public void setFinalPrice(BigDecimal finalPrice)
	{
		this.finalPrice = finalPrice;
	}

	/**
	 * Rebuilds the undiscounted unit price from the current modifiers and sub-items without
	 * reading finalPrice, so it still gives the pre-discount figure after addDiscount has lowered
	 * finalPrice.
	 */
	public BigDecimal getOriginalComboPrice()
	{
		BigDecimal originalComboPrice = product.getPrice();

		if (modifiers != null)
		{
			for (ShoppingCartItemModifier modifier : modifiers)
			{
				originalComboPrice = originalComboPrice.add(modifier.getModifier().getAdjustedPrice(product.getTaxRate()));
			}
		}

		if (subShoppingCartItems != null)
		{
			for (SubShoppingCartItem combo : subShoppingCartItems)
			{
				originalComboPrice = originalComboPrice.add(combo.getProduct().getAdjustedPriceChange(combo.getParentTaxRate()));

				if (combo.getModifiers() != null)
				{
					for (ShoppingCartItemModifier modifier : combo.getModifiers())
					{
						originalComboPrice = originalComboPrice.add(modifier.getModifier().getAdjustedPrice(product.getTaxRate()));
					}
				}
			}
		}

		return originalComboPrice;
	}

	public BigDecimal getCashDiscountedUnitPrice()
	{
		BigDecimal cashDiscountedPriceUnit;
		// Example: a cash discount of 4 gives (100 - 4) / 100 = 0.960000 at scale 6, and a 6.00
		// unit price becomes 5.76000000. It is left unrounded here; getCashDiscountedTotalPrice
		// rounds.
		BigDecimal multiplier = Constants.BIG_DECIMAL_HUNDRED.subtract(BigDecimal.valueOf(ShoppingCart.getInstance().getMenu().getTenderTypes().getCash().getCashDiscountPercentage())).divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
		cashDiscountedPriceUnit = getFinalPrice().multiply(multiplier);

		return cashDiscountedPriceUnit;
	}
	
	public List<OrderItemDiscount> getDiscounts()
	{
		return discounts;
	}
	
	public void setDiscounts(List<OrderItemDiscount> discounts)
	{
		this.discounts = discounts;
	}
	
	public List<SubShoppingCartItem> getSubShoppingCartItems()
	{
		return subShoppingCartItems;
	}
	
	public void setSubShoppingCartItems(List<SubShoppingCartItem> subShoppingCartItems)
	{
		this.subShoppingCartItems = subShoppingCartItems;
	}
	
	public List<ShoppingCartItemModifier> getModifiers()
	{
		return modifiers;
	}
	
	public void setModifiers(List<ShoppingCartItemModifier> modifiers)
	{
		this.modifiers = modifiers;
	}
	
	/**
	 * Builds a new list on each call, so adding to or removing from it does not change this item's
	 * modifiers.
	 */
	public ArrayList<Modifier> getModifiersList()
	{
		ArrayList<Modifier> modifiersArrayList = new ArrayList<>();

		for (ShoppingCartItemModifier shoppingCartItemModifier : modifiers)
		{
			modifiersArrayList.add(shoppingCartItemModifier.getModifier());
		}

		return modifiersArrayList;
	}

	/**
	 * Passed to clones by clone, which copies the values into the clone's own list.
	 */
	private ArrayList<Long>		addingTimestamps			= new ArrayList<>();
	
	public ArrayList<Long> getAddingTimestamps()
	{
		return addingTimestamps;
	}
	
	public void setAddingTimestamps(ArrayList<Long> addingTimestamps)
	{
		this.addingTimestamps = addingTimestamps;
	}
	
	/**
	 * Rounds half up after multiplying. Example: 1.125 × 3 = 3.375, which becomes 3.38.
	 */
	public BigDecimal getTotalPrice()
	{
		return getFinalPrice()
				.multiply(new BigDecimal(quantity))
				.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public BigDecimal getCashDiscountedTotalPrice()
	{
		return getCashDiscountedUnitPrice()
				.multiply(new BigDecimal(quantity))
				.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
	public BigDecimal getTotalTax()
	{
		// With inclusive menu tax on a regular-price item, tax is the gap between the
		// display-price total and the rounded finalPrice total. Any other case charges the rate on
		// top of the total.
		if (ShoppingCart.getInstance().getMenu().getMenuTaxType() == TaxType.INCLUSIVE
				&& status == ProductStatus.REGULAR_PRICE)
		{
			return getDisplayPriceTotal()
					.subtract(getTotalPrice())
					.setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		else
		{
			// divide keeps the dividend's scale. Example: 10.00 × 8.25 = 82.5000, then / 100 =
			// 0.8250, which rounds to 0.83.
			return getTotalPrice()
					.multiply(BigDecimal.valueOf(product.getTaxRate()))
					.divide(Constants.BIG_DECIMAL_HUNDRED, BigDecimal.ROUND_HALF_UP)
					.setScale(2, BigDecimal.ROUND_HALF_UP);
		}
	}

	/**
	 * Adds the raw display price, the sub-items' untaxed price changes (combos only) and the
	 * modifiers' raw prices, then multiplies by quantity. The result is not rounded.
	 */
	private BigDecimal getDisplayPriceTotal()
	{
		BigDecimal displayPriceTotal = getProduct().getDisplayPrice();

		if (product.getProductClass() == ProductClass.COMBO)
		{
			if (subShoppingCartItems != null)
			{
				for (SubShoppingCartItem subShoppingCartItem : subShoppingCartItems)
				{
					displayPriceTotal = displayPriceTotal.add(subShoppingCartItem.getProduct().getPriceChange());

					if (subShoppingCartItem.getModifiers() != null && subShoppingCartItem.getModifiers().size() > 0)
					{
						for (ShoppingCartItemModifier shoppingCartItemModifier : subShoppingCartItem.getModifiers())
						{
							displayPriceTotal = displayPriceTotal.add(shoppingCartItemModifier.getModifier().getPrice());
						}
					}
				}
			}
		}

		if (modifiers != null && modifiers.size() > 0)
		{
			for (ShoppingCartItemModifier shoppingCartItemModifier : modifiers)
			{
				displayPriceTotal = displayPriceTotal.add(shoppingCartItemModifier.getModifier().getPrice());
			}
		}

		displayPriceTotal = displayPriceTotal.multiply(new BigDecimal(quantity));

		return displayPriceTotal;
	}

	public BigDecimal getCashDiscountedTotalTax()
	{
		// Tax on the already rounded cash total, rounded to two places in the division itself.
		return getCashDiscountedTotalPrice().multiply(BigDecimal.valueOf(product.getTaxRate())).divide(Constants.BIG_DECIMAL_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * With equal statuses, the result is the String comparison of display names and so is
	 * case-sensitive.
	 */
	@Override
	public int compareTo(ShoppingCartItem shoppingCartItem)
	{
		if (status == shoppingCartItem.getStatus())
		{
			String displayName1 = this.product.getDisplayName();
			String displayName2 = shoppingCartItem.getProduct().getDisplayName();
			
			return displayName1.compareTo(displayName2);
		}

		else if (this.status.equals(shoppingCartItem.getStatus()))
		{
			return 0;
		}
		// Sort by status order
		else if (this.status.ordinal() < shoppingCartItem.getStatus().ordinal())
		{
			return -1;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * Lines match on product id, status, display price and display name. The display price is
	 * compared by value, so 5.0 and 5.00 match. Quantity and finalPrice are not compared, so two
	 * lines with different counts of the same thing can be equal.
	 */
	@Override
	public boolean equals(Object object)
	{
		ShoppingCartItem shoppingCartItem = (ShoppingCartItem) object;

		boolean isEqual = true;
		
		if (this.getProduct().getId() != shoppingCartItem.getProduct().getId() ||
				this.getStatus() != shoppingCartItem.getStatus() ||
				this.getProduct().getDisplayPrice().compareTo(shoppingCartItem.getProduct().getDisplayPrice()) != 0 ||
				!this.getProduct().getDisplayName().equals(shoppingCartItem.getProduct().getDisplayName()))
		{
			isEqual = isEqual && false;
		}

		// Reads element 0 of both discount lists, so every DISCOUNTED item is expected to hold at
		// least one discount. TOKEN_DISCOUNTED lines must also share the cashless tag promotion
		// id.
		if (this.status == ProductStatus.DISCOUNTED && shoppingCartItem.getStatus() == ProductStatus.DISCOUNTED &&
				(this.discounts.get(0).getType() != shoppingCartItem.getDiscounts().get(0).getType() ||
						this.discounts.get(0).getType() == DiscountType.TOKEN_DISCOUNTED && this.discounts.get(0).getAppliedCashlessTagPromotionId() != shoppingCartItem.getDiscounts().get(0).getAppliedCashlessTagPromotionId()))
		{
			isEqual = isEqual && false;
		}

		//Check the sub items for products with combos
		if (isEqual) {
			if (this.getProduct().getProductClass() == ProductClass.COMBO) {
				// Sub-items are compared by index, so the same selections in a different order are
				// not equal.
				isEqual = this.getSubShoppingCartItems().size() == shoppingCartItem.getSubShoppingCartItems().size();
				for (int i = 0; isEqual && i < shoppingCartItem.getSubShoppingCartItems().size(); i++) {
					SubShoppingCartItem oldSubShoppingCartItem = shoppingCartItem.getSubShoppingCartItems().get(i);
					SubShoppingCartItem newSubShoppingCartItem = this.getSubShoppingCartItems().get(i);

					if (oldSubShoppingCartItem.getProduct().getId() != newSubShoppingCartItem.getProduct().getId()) {
						isEqual = isEqual && false;
						break;
					} else {
						if (oldSubShoppingCartItem.getModifiers() != null && oldSubShoppingCartItem.getModifiers().size() > 0 &&
								newSubShoppingCartItem.getModifiers() != null && newSubShoppingCartItem.getModifiers().size() > 0) {

							// Membership is decided by ShoppingCartItemModifier.equals, and the
							// order of the modifiers does not matter.
							if (oldSubShoppingCartItem.getModifiers().size() == newSubShoppingCartItem.getModifiers().size()) {
								for (ShoppingCartItemModifier newModifier : newSubShoppingCartItem.getModifiers()) {
									if (!oldSubShoppingCartItem.getModifiers().contains(newModifier)) {
										isEqual = false;
										break;
									}
								}
							} else {
								isEqual = isEqual && false;
								break;
							}
						} else if ((oldSubShoppingCartItem.getModifiers() != null && oldSubShoppingCartItem.getModifiers().size() > 0) ||
								(newSubShoppingCartItem.getModifiers() != null && newSubShoppingCartItem.getModifiers().size() > 0)) {
							isEqual = isEqual && false;
							break;
						}
					}
				}
			}
			else
			{
				// For non-combo lines, the modifiers must be the same size and each of this line's
				// modifiers must be in the other's list. Two empty or null lists match.
				if (shoppingCartItem.getModifiers() != null && shoppingCartItem.getModifiers().size() > 0 &&
						this.modifiers != null && this.modifiers.size() > 0)
				{
					if (shoppingCartItem.getModifiers().size() == this.modifiers.size())
					{
						for (ShoppingCartItemModifier shoppingCartItemModifier : this.modifiers)
						{
							if (!shoppingCartItem.getModifiers().contains(shoppingCartItemModifier))
							{
								isEqual = isEqual && false;
								break;
							}
						}
					}
					else
					{
						isEqual = isEqual && false;
					}
				}
				else if (this.modifiers != null && this.modifiers.size() > 0 ||
						shoppingCartItem.getModifiers() != null && shoppingCartItem.getModifiers().size() > 0)
				{
					isEqual = isEqual && false;
				}
			}
		}
		return isEqual;
	}
	
	/**
	 * Returns the first coupon discount carrying that promotion id, or null if there is none.
	 */
	public OrderItemDiscount getCouponDiscount(long appliedPromotionId)
	{
		for (OrderItemDiscount orderItemDiscount : discounts)
		{
			if (orderItemDiscount.getType() == DiscountType.COUPON_DISCOUNTED
					&& orderItemDiscount.getAppliedPromotionId() == appliedPromotionId)
				return orderItemDiscount;
		}

		return null;
	}
	
	/**
	 * Cash discounts use the caller-supplied text and other types use their string resource.
	 * Entries are separated by newlines with none at the end, and no discounts give "".
	 */
	public String getDiscountsAsString(Context context, String discountCash)
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < getDiscounts().size(); i++)
		{
			OrderItemDiscount orderItemDiscount = getDiscounts().get(i);

			if (orderItemDiscount.getType() == DiscountType.CASH_DISCOUNTED)
			{
				sb.append(discountCash);
			}
			else
			{
				sb.append(context.getString(orderItemDiscount.getType().getStringResourceId()));
			}

			if (i + 1 < getDiscounts().size())
			{
				sb.append("\n");
			}
		}

		return sb.toString();
	}
	
	public String getModifiersAsString()
	{
		StringBuilder toRet = new StringBuilder("");

		for (ShoppingCartItemModifier modifier : getModifiers())
		{
			toRet.append(modifier.toStringForCart());
			toRet.append("\n");
		}

		// Drops the trailing newline. With no modifiers the builder is empty and an empty string
		// is returned.
		return toRet.length() > 0 ? toRet.substring(0, toRet.length() - 1) : "";
	}
	
	public void recalculateFinalPrice()
	{
		recalculateFinalPrice(false);
	}

	/**
	 * Each modifier's finalPrice is reset to its undiscounted adjusted price here, so modifier
	 * prices also restart from scratch.
	 */
	public void recalculateFinalPrice(boolean needToMatch)
	{
		BigDecimal finalPrice = this.product.getPrice();
		
		if (modifiers != null && modifiers.size() > 0)
		{
			for (ShoppingCartItemModifier modifier : modifiers)
			{				
				BigDecimal adjustedPrice = modifier.getModifier().getAdjustedPrice(product.getTaxRate());
				modifier.setFinalPrice(adjustedPrice);
				finalPrice = finalPrice.add(adjustedPrice);
			}
		}

		if (subShoppingCartItems != null && subShoppingCartItems.size() > 0)
		{
			for (SubShoppingCartItem subShoppingCartItem : subShoppingCartItems)
			{
				finalPrice = finalPrice.add(subShoppingCartItem.getProduct().getAdjustedPriceChange(product.getTaxRate()));
				
				// Each sub-item's modifier list must be non-null at this point.
				for (ShoppingCartItemModifier subShoppingCartItemModifier : subShoppingCartItem.getModifiers())
				{
					finalPrice = finalPrice.add(subShoppingCartItemModifier.getModifier().getAdjustedPrice(product.getTaxRate()));
				}
			}
		}
		
		this.finalPrice = finalPrice;

		// Current discounts are replayed in sorted order through addDiscount onto an empty list,
		// starting from the undiscounted price built above. A current one of a type that
		// addDiscount leaves alone, such as a coupon's share, is kept as it was. Non-current ones
		// survive only when matching.
		List<OrderItemDiscount> currentDiscounts = new ArrayList<>(discounts);
		// Sorted by OrderItemDiscount's natural order so that the discounts compound in that
		// sequence.
		Collections.sort(currentDiscounts);

		// A new list is needed because addDiscount appends to or replaces discounts during the
		// replay.
		discounts = new ArrayList<>();
		List<OrderItemDiscount> oldDiscounts = new ArrayList<>();

		for(OrderItemDiscount orderItemDiscount : currentDiscounts)
		{
			if(orderItemDiscount.isCurrent())
			{
				if (orderItemDiscount.getType() == DiscountType.COUPON_DISCOUNTED
						|| orderItemDiscount.getType() == DiscountType.COMBO_DISCOUNTED
						|| orderItemDiscount.getType() == DiscountType.NO_DISCOUNT)
					discounts.add(orderItemDiscount);
				else
					addDiscount(orderItemDiscount.getType(), orderItemDiscount.getPercentage(), needToMatch);
			}
			else if(needToMatch)
			{
				// Only when matching are non-current discounts kept; they are appended after the
				// replay.
				oldDiscounts.add(orderItemDiscount);
			}
		}

		if(needToMatch)
		{
			discounts.addAll(oldDiscounts);
			Collections.sort(discounts);

			for (int i = 0; i < discounts.size(); i++)
			{
				// Ids from the sorted pre-replay list are copied onto the rebuilt list by
				// position, so rebuilt discounts keep the ids of the entries they replace. This
				// needs the new list to be at least as long as the old one.
				discounts.get(i).setId(currentDiscounts.get(i).getId());
			}
		}
	}
	
	public void recalculateSubItemsPriceAndModifiersPriceAndDiscounts()
	{
		recalculateSubItemsPriceAndModifiersPriceAndDiscounts(false);
	}

	public void recalculateSubItemsPriceAndModifiersPriceAndDiscounts(boolean needToMatch)
	{
		// Deleted and voided lines keep whatever sub-item and modifier prices they already have.
		if (status == ProductStatus.DELETED || status == ProductStatus.VOIDED)
			return;

		if (subShoppingCartItems != null && subShoppingCartItems.size() > 0)
		{
			BigDecimal totalSuggestedPrice = BigDecimal.ZERO;
			// The combo's effective total is its product price plus the selections' price changes.
			// It is shared among the sub-items in proportion to their suggested prices.
			BigDecimal totalFinalPrice = product.getPrice();

			BigDecimal portion = BigDecimal.ONE;
			BigDecimal equalPortion = null;

			for (SubShoppingCartItem subShoppingCartItem : subShoppingCartItems)
			{
				// Sub-item quantity follows the parent, because discount amounts below are scaled
				// by quantity.
				subShoppingCartItem.setQuantity(this.quantity);

				totalSuggestedPrice = totalSuggestedPrice.add(subShoppingCartItem.getProduct().getAdjustedSuggestedPrice(product.getTaxRate()));

				totalFinalPrice = totalFinalPrice.add(subShoppingCartItem.getProduct().getAdjustedPriceChange(product.getTaxRate()));

				if(needToMatch)
				{
					// Keeps a sorted copy of the earlier discounts so their ids can be carried
					// over after the list is rebuilt.
					subShoppingCartItem.setBackupDiscounts(new ArrayList<>(subShoppingCartItem.getDiscounts()));

					Collections.sort(subShoppingCartItem.getBackupDiscounts());
				}

				subShoppingCartItem.getDiscounts().clear();
				
				for (ShoppingCartItemModifier modifier : subShoppingCartItem.getModifiers())
				{
					// Modifier prices restart from their undiscounted adjusted price before any
					// discount is applied again.
					modifier.setFinalPrice(modifier.getModifier().getAdjustedPrice(product.getTaxRate()));
				}
			}

			// If every suggested price is zero, the total is split evenly: 10.00 over 3 gives
			// 3.333333 each. portion then stays 1, so the combo discount percentage comes out as
			// 0.
			if (totalSuggestedPrice.compareTo(BigDecimal.ZERO) > 0)
			{
				// Example: total 10.00 with suggested prices 6.00 and 6.00 gives portion 0.833333.
				// Each share is 4.999998, and the combo percentage is 100 - 83.333300 = 16.666700.
				portion = totalFinalPrice.divide(totalSuggestedPrice, 6, BigDecimal.ROUND_HALF_UP);
			}
			else
			{
				// give in equal portions
				equalPortion = totalFinalPrice.divide(new BigDecimal(subShoppingCartItems.size()), 6, BigDecimal.ROUND_HALF_UP);
			}

			for (SubShoppingCartItem subShoppingCartItem : subShoppingCartItems)
			{
				BigDecimal itemSuggestedPrice = subShoppingCartItem.getProduct().getAdjustedSuggestedPrice(product.getTaxRate());
				
				BigDecimal productFinalPrice;
				
				if (totalSuggestedPrice.compareTo(BigDecimal.ZERO) > 0)
				{
					productFinalPrice = itemSuggestedPrice.multiply(portion).setScale(6, BigDecimal.ROUND_HALF_UP);
				} 
				else
				{
					productFinalPrice = equalPortion;
				}
				
				subShoppingCartItem.setFinalPrice(productFinalPrice);
				// Starts from the tax-adjusted price change; the parent discounts below reduce it.
				subShoppingCartItem.setFinalPriceChange(subShoppingCartItem.getProduct().getAdjustedPriceChange(product.getTaxRate()));
				
				OrderItemDiscount comboDiscount = new OrderItemDiscount();
				comboDiscount.setType(DiscountType.COMBO_DISCOUNTED);
				// Per-unit gap between the suggested price and the share, scaled by quantity. For
				// the example above with quantity 2, that is (6.00 - 4.999998) × 2.
				comboDiscount.setAmount(subShoppingCartItem.getProduct().getAdjustedSuggestedPrice(product.getTaxRate()).subtract(subShoppingCartItem.getFinalPrice()).multiply(new BigDecimal(quantity)));
				comboDiscount.setAmountRedeemed(comboDiscount.getAmount());
				comboDiscount.setCurrent(true);
				
				comboDiscount.setPercentage(Constants.BIG_DECIMAL_HUNDRED.subtract(portion.multiply(Constants.BIG_DECIMAL_HUNDRED)));
				comboDiscount.setSequence(1);
				
				subShoppingCartItem.getDiscounts().add(comboDiscount);
										
				// The parent's current discounts compound on the share. Example: 5.00 with 10%
				// then 20% gives 4.50, then 3.60.
				if (status == ProductStatus.DISCOUNTED)
				{
					int sequence = 2; // comboDiscount has sequence 1, so next discount has to have sequence 2
					
					for (OrderItemDiscount discount : discounts)
					{
						if(discount.isCurrent())
						{
							OrderItemDiscount tempDiscount = new OrderItemDiscount();
							tempDiscount.setType(discount.getType());
							tempDiscount.setSequence(sequence++);
							tempDiscount.setPercentage(discount.getPercentage());
							tempDiscount.setCurrent(true);
							
							BigDecimal discountAmount = subShoppingCartItem.getFinalPrice().multiply(discount.getPercentage()).divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
							// discountAmount is per unit and is taken off the unit share. The
							// recorded amounts cover the whole quantity.
							tempDiscount.setAmountRedeemed(discountAmount.multiply(new BigDecimal(quantity)));
							tempDiscount.setAmount(tempDiscount.getAmountRedeemed());
							
							subShoppingCartItem.setFinalPrice(subShoppingCartItem.getFinalPrice().subtract(discountAmount));

							subShoppingCartItem.getDiscounts().add(tempDiscount);

							BigDecimal subItemFinalPriceChangeDiscountAmount = subShoppingCartItem.getFinalPriceChange().multiply(discount.getPercentage()).divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);

							subShoppingCartItem.setFinalPriceChange(subShoppingCartItem.getFinalPriceChange().subtract(subItemFinalPriceChangeDiscountAmount));
							
							for (ShoppingCartItemModifier modifier : subShoppingCartItem.getModifiers())
							{
								// Modifier prices compound in the same order as the share.
								BigDecimal discountAmountModifier = modifier.getFinalPrice().multiply(tempDiscount.getPercentage()).divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);

								modifier.setFinalPrice(modifier.getFinalPrice().subtract(discountAmountModifier));
							}
						}
					}
				}
				// Id transfer: if the sizes are equal, ids are paired by index. If there are more
				// new discounts, the first ones take the old ids. If there are fewer, each surplus
				// old discount with a positive id is kept as non-current. Example: 3 old and 2 new
				// leaves the third old discount appended as non-current.
				if(needToMatch && !subShoppingCartItem.getBackupDiscounts().isEmpty())
				{
					if (subShoppingCartItem.getBackupDiscounts().size() == subShoppingCartItem.getDiscounts().size())
					{
						for (int i = 0; i < subShoppingCartItem.getDiscounts().size(); i++)
						{
							subShoppingCartItem.getDiscounts().get(i).setId(subShoppingCartItem.getBackupDiscounts().get(i).getId());
						}
					}
					else if(subShoppingCartItem.getDiscounts().size() > subShoppingCartItem.getBackupDiscounts().size())
					{
						for (int i = 0; i < subShoppingCartItem.getBackupDiscounts().size(); i++)
						{
							subShoppingCartItem.getDiscounts().get(i).setId(subShoppingCartItem.getBackupDiscounts().get(i).getId());
						}
					}
					else
					{
						for (int i = 0; i < subShoppingCartItem.getBackupDiscounts().size(); i++)
						{
							if(i < subShoppingCartItem.getDiscounts().size())
							{
									subShoppingCartItem.getDiscounts().get(i).setId(subShoppingCartItem.getBackupDiscounts().get(i).getId());
							}
							else
							{
								if(subShoppingCartItem.getBackupDiscounts().get(i).getId() > 0)
								{
									subShoppingCartItem.getBackupDiscounts().get(i).setCurrent(false);

									subShoppingCartItem.getDiscounts().add(subShoppingCartItem.getBackupDiscounts().get(i));
								}
							}
						}
					}
					Collections.sort(subShoppingCartItem.getDiscounts());
					// Clearing the backup means the next matching call starts from that call's own
					// discounts.
					subShoppingCartItem.setBackupDiscounts(null);
				}
			}
		}
		else if (modifiers != null && modifiers.size() > 0)
		{
			// Non-combo path: each modifier resets to its adjusted price, then each current parent
			// discount is applied in list order. Complimentary and spilled set it to zero, and the
			// others take their percentage off the running price.
			for (ShoppingCartItemModifier modifier : modifiers)
			{
				modifier.setFinalPrice(modifier.getModifier().getAdjustedPrice(product.getTaxRate()));
				for (OrderItemDiscount discount : discounts)
				{
					if (!discount.isCurrent())
						continue;
					if (discount.getType() == DiscountType.COMPLIMENTARY || discount.getType() == DiscountType.SPILLED)
					{
						modifier.setFinalPrice(BigDecimal.ZERO);
					}
					else
					{
						BigDecimal discountAmount = modifier.getFinalPrice().multiply(discount.getPercentage()).divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
						modifier.setFinalPrice(modifier.getFinalPrice().subtract(discountAmount));
					}
				}
			}
		}
	}

	public void addDiscount(DiscountType discountType, BigDecimal percentage)
	{
		addDiscount(discountType, percentage, false);
	}
	
	/**
	 * Types outside the two groups below change nothing.
	 */
	public void addDiscount(DiscountType discountType, BigDecimal percentage, boolean needToMatch)
	{
		BigDecimal discountAmount;

		if (discountType == DiscountType.COMPLIMENTARY
				|| discountType == DiscountType.SPILLED
				|| discountType == DiscountType.TOKEN_DISCOUNTED || discountType == DiscountType.SFT_DISCOUNTED)
		{
			OrderItemDiscount orderItemDiscount = new OrderItemDiscount();

			// The discounts already in the list are flagged non-current before the list is
			// replaced below.
			if(needToMatch) {
				if (discounts.size() > 0) {
					for (OrderItemDiscount oldOrderItemDiscount : discounts) {
						oldOrderItemDiscount.setCurrent(false);
					}
				}
			}

			orderItemDiscount.setType(discountType);
			orderItemDiscount.setPercentage(Constants.BIG_DECIMAL_HUNDRED); // We Always hardcode this case at 100%
			
			// Must run before finalPrice is zeroed: the amount is the line total rounded at this
			// moment.
			discountAmount = getTotalPrice(); // We get the cost leaving the Menu item at 0
			orderItemDiscount.setAmount(discountAmount);
			orderItemDiscount.setAmountRedeemed(orderItemDiscount.getAmount());
			orderItemDiscount.setCurrent(true);
			orderItemDiscount.setSequence(1);

			finalPrice = BigDecimal.ZERO; // We set the Price of a certain order Item to 0
			this.status = ProductStatus.DISCOUNTED;
			// A complimentary-style discount replaces every earlier discount on the line.
			discounts = new ArrayList<>();
			discounts.add(orderItemDiscount);

			recalculateSubItemsPriceAndModifiersPriceAndDiscounts(needToMatch);
			
		}
		else if (discountType == DiscountType.EMPLOYEE_DISCOUNTED 
				|| discountType == DiscountType.TAB_DISCOUNTED 
				|| discountType == DiscountType.CASH_DISCOUNTED)
		{
			// The percentage is taken from the current, already discounted unit price, so
			// discounts stack. Example: 10.00 at 10% removes 1.000000, and another 10% then
			// removes 0.900000.
			discountAmount = this.finalPrice.multiply(percentage).divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
			
			OrderItemDiscount orderItemDiscount = new OrderItemDiscount();
			orderItemDiscount.setType(discountType);
			orderItemDiscount.setPercentage(percentage);
			orderItemDiscount.setAmount(discountAmount);
			orderItemDiscount.setAmountRedeemed(discountAmount);
			orderItemDiscount.setCurrent(true);

			int currentCount = 0;

			for(OrderItemDiscount currentDiscount: discounts)
			{
				if(currentDiscount.isCurrent())
				{
					currentCount++;
				}
			}

			// Sequence is the list size plus the number of current entries. Example: two existing
			// current discounts give sequence 4.
			orderItemDiscount.setSequence(discounts.size()+currentCount);

			this.finalPrice = this.finalPrice.subtract(discountAmount);
			this.status = ProductStatus.DISCOUNTED;
			this.discounts.add(orderItemDiscount);
			
			this.recalculateSubItemsPriceAndModifiersPriceAndDiscounts(needToMatch);
		}
	}
	
	/**
	 * Takes one percentage off the modifiers, the sub-item shares, the price changes and the
	 * sub-item modifiers. It does not change this item's finalPrice or discount list.
	 */
	public void applyDiscountToSubItems(OrderItemDiscount orderItemDiscount)
	{
		if (modifiers != null && modifiers.size() > 0)
		{
			for (ShoppingCartItemModifier modifier : modifiers)
			{
				BigDecimal discountAmount = modifier.getFinalPrice().multiply(orderItemDiscount.getPercentage()).divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
				modifier.setFinalPrice(modifier.getFinalPrice().subtract(discountAmount));
			}
		}

		if (subShoppingCartItems != null && subShoppingCartItems.size() > 0)
		{
			for (SubShoppingCartItem SCI : subShoppingCartItems)
			{
				BigDecimal discountAmount = SCI.getFinalPrice().multiply(orderItemDiscount.getPercentage()).divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
				SCI.setFinalPrice(SCI.getFinalPrice().subtract(discountAmount));

				BigDecimal subItemFinalPriceChangeDiscountAmount = SCI.getFinalPriceChange().multiply(orderItemDiscount.getPercentage()).divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
				SCI.setFinalPriceChange(SCI.getFinalPriceChange().subtract(subItemFinalPriceChangeDiscountAmount));
				
				for (ShoppingCartItemModifier modifier : SCI.getModifiers())
				{
					BigDecimal discountModifierAmount = modifier.getFinalPrice().multiply(orderItemDiscount.getPercentage()).divide(Constants.BIG_DECIMAL_HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
					modifier.setFinalPrice(modifier.getFinalPrice().subtract(discountModifierAmount));
				}
			}
		}
	}
	
	
	/**
	 * The product is shared by reference. setProduct must run before setFinalPrice, or its
	 * recomputed price would overwrite the copied one. The lists it builds are then replaced by
	 * clones of this item's own lists.
	 */
	@Override
	public ShoppingCartItem clone()
	{
		ShoppingCartItem clonedModel = new ShoppingCartItem();
		clonedModel.setProduct(this.product);
		clonedModel.setStatus(this.status);
		clonedModel.setQuantity(this.quantity);
		clonedModel.setFinalPrice(this.finalPrice);
		clonedModel.setModifiers(new ArrayList<>());
		
		if (modifiers != null && modifiers.size() > 0)
		{
			for (ShoppingCartItemModifier modifier : modifiers)
			{
				clonedModel.getModifiers().add(modifier.clone());
			}
		}
		
		clonedModel.setSubShoppingCartItems(new ArrayList<>());
		
		if (subShoppingCartItems != null && subShoppingCartItems.size() > 0)
		{
			for (SubShoppingCartItem SCI : subShoppingCartItems)
			{
				clonedModel.getSubShoppingCartItems().add(SCI.clone());
			}
		}
		
		clonedModel.setDiscounts(new ArrayList<>());
		
		if (discounts != null && discounts.size() > 0)
		{
			for (OrderItemDiscount discount : discounts)
			{
				clonedModel.getDiscounts().add(discount.clone());
			}
		}
		
		clonedModel.getAddingTimestamps().addAll(addingTimestamps);
		
		return clonedModel;
	}

}
