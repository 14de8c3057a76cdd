/*
 * Keeps a player's gold, elixir and gems together with the gold and elixir capacities, and routes
 * every change of the three amounts through setters that clamp them. distributeStorage rebuilds
 * both capacities from the finished storage buildings of a BaseEntity and spreads the current
 * totals into those buildings. It has to run before the setters can clamp against a real capacity.
 * The spend and exchange methods check the balance before changing it. When given a session, they
 * report gem changes to StatsReporter under the player's id.
 */
package com.calvora.game.coc.gae.cmd;

import com.calvora.game.coc.config.CategoryIds;
import com.calvora.game.coc.util.GameSession;
import com.calvora.game.coc.util.StatsReporter;

import java.io.Serializable;
import java.util.logging.Logger;

public class ResourceEntity implements Serializable
{
	private static final long serialVersionUID = -1406120231043546833L;
	private static final Logger logger = Logger
			.getLogger(ResourceEntity.class.getName());

	/**
	 * Sum over the counted storages, set by distributeStorage or setGoldCapacity; while it is 0,
	 * setGold does no clamping at all.
	 */
	private int goldCapacity;
	private int elixirCapacity;
	private int gold;
	private int elixir;
	private int gems;

	public ResourceEntity()
	{
	}

	/**
	 * Goes through setGems, so a negative inGems lowers the balance but never below 0; only a
	 * non-null session triggers the report under code 200.
	 */
	public void addGems(int inGems, GameSession session)
	{
		this.setGems(this.gems + inGems);

		if (session != null)
		{
			StatsReporter.report(200, session.getUserInfoEntity(true).getID(), null,
					inGems, 0);
		}
	}

	/**
	 * Changes gems like addGems but sends no report; the code, text and session arguments are not
	 * read.
	 */
	public void addGemsQuietly(int gemsAdded, int ignoredCode, String ignoredText,
			GameSession session)
	{
		this.setGems(this.gems + gemsAdded);
	}

	// Recomputes the storage capacities and spreads the current gold and
	// elixir over the finished storage buildings.
	public void distributeStorage(BaseEntity base)
	{
		// Both capacities restart from 0, so a building now under construction or no longer in the
		// list stops counting.
		this.goldCapacity = 0;
		this.elixirCapacity = 0;
		int goldBuildings = 0;
		int elixirBuildings = 0;

		for (int i = 0; i < base.buildings.size(); i++)
		{
			BuildingEntity building = base.buildings.get(i);

			// Buildings under construction are skipped, and stored amounts are cleared so the
			// spreading below starts from empty; a type passing both category checks counts toward
			// both capacities.
			if (CategoryIds.isCategoryFortyTwoOrThirtySeven(building.buildingType)
					&& !base.isBuilderConstructing(building.instanceId))
			{
				this.goldCapacity += building.getGoldCapacity();
				goldBuildings++;
				building.setStoredGold(0);
			}

			if (!CategoryIds.isCategoryFortyTwoOrThirtyNine(building.buildingType)
					|| base.isBuilderConstructing(building.instanceId))
				continue;
			this.elixirCapacity += building.getElixirCapacity();
			elixirBuildings++;
			building.setStoredElixir(0);
		}

		// Spreads this.gold in at most five passes, without changing this.gold. Each pass splits
		// what is left evenly over the storages not yet full. A storage whose share would reach
		// its capacity is filled and dropped from the count. Example: 1000 gold over capacities
		// 300 and 2000 gives 500 each in pass one, so the first fills at 300 and the second holds
		// 500 with 200 left. Pass two gives that 200 to the second, ending at 300 and 700.
		if (goldBuildings > 0)
		{
			int availableAmount = this.gold;
			for (int i = 0; i < 5; i++)
			{
				int amountPerBuilding = availableAmount / goldBuildings;
				// When fewer units remain than storages, each storage gets 1 in turn instead of a
				// share of 0.
				if (amountPerBuilding == 0)
				{
					amountPerBuilding = 1;
				}
				for (int j = 0; j < base.buildings.size(); j++)
				{
					BuildingEntity building = base.buildings.get(j);
					if (CategoryIds.isCategoryFortyTwoOrThirtySeven(building.buildingType)
							&& !base.isBuilderConstructing(building.instanceId)
							&& (building.getGoldCapacity() > building.getStoredGold()))
					{
						if (building.getGoldCapacity() > building.getStoredGold()
								+ amountPerBuilding)
						{
							availableAmount -= amountPerBuilding;
							building.setStoredGold(building.getStoredGold()
									+ amountPerBuilding);
						}
						else
						{
							availableAmount -= building.getGoldCapacity()
									- building.getStoredGold();
							building.setStoredGold(building.getGoldCapacity());
							goldBuildings--;
						}
					}
					// Stops once everything is placed or every storage is full; gold still
					// unplaced after five passes is in no building.
					if (availableAmount == 0)
					{
						break;
					}
					if (goldBuildings != 0)
						continue;
					break;
				}
				if (availableAmount == 0)
				{
					break;
				}
				if (goldBuildings != 0)
					continue;
				break;
			}
		}

		// Same spreading for elixir over the storages passing the elixir check.
		if (elixirBuildings > 0)
		{
			int availableAmount = this.elixir;
			for (int i = 0; i < 5; i++)
			{
				int amountPerBuilding = availableAmount / elixirBuildings;
				if (amountPerBuilding == 0)
				{
					amountPerBuilding = 1;
				}
				for (int j = 0; j < base.buildings.size(); j++)
				{
					BuildingEntity building = base.buildings.get(j);
					if (CategoryIds.isCategoryFortyTwoOrThirtyNine(building.buildingType)
							&& !base.isBuilderConstructing(building.instanceId)
							&& (building.getElixirCapacity() > building.getStoredElixir()))
					{
						if (building.getElixirCapacity() > building.getStoredElixir()
								+ amountPerBuilding)
						{
							availableAmount -= amountPerBuilding;
							building.setStoredElixir(building.getStoredElixir()
									+ amountPerBuilding);
						}
						else
						{
							availableAmount -= building.getElixirCapacity()
									- building.getStoredElixir();
							building.setStoredElixir(building.getElixirCapacity());
							elixirBuildings--;
						}
					}
					if (availableAmount == 0)
					{
						break;
					}
					if (elixirBuildings != 0)
						continue;
					break;
				}
				if (availableAmount == 0)
				{
					break;
				}
				if (elixirBuildings != 0)
					continue;
				break;
			}
		}
	}

	/**
	 * Amount 0 succeeds with no change, even with no gems. Otherwise the balance must be positive
	 * and at least amount. A shortfall returns false and leaves gems untouched.
	 */
	public boolean spendGems(GameSession session, int amount, int inReasonCode)
	{
		boolean result = false;

		if (amount == 0)
		{
			result = true;
		}
		else if (this.gems <= 0)
		{
			result = false;
		}
		else if (this.gems >= amount)
		{
			this.setGems(this.gems - amount);
			result = true;

			if (session != null)
			{
				StatsReporter.report(inReasonCode,
						session.getUserInfoEntity(true).getID(), "", -amount, 0);
			}
		}

		return result;
	}

	/**
	 * 0 is gold and 1 elixir, each spent only when the balance covers amount. 2 is refused with a
	 * console message, and any other id returns false.
	 */
	public boolean spendResource(GameSession session, byte resource, int amount)
	{
		boolean result = false;

		if (amount == 0)
		{
			result = true;
		}
		else
		{
			if (resource == 0)
			{
				if (this.gold >= amount)
				{
					this.setGold(this.gold - amount);
					result = true;
				}

			}
			else if (resource == 1)
			{
				if (this.elixir >= amount)
				{
					this.setElixir(this.elixir - amount);
					result = true;
				}
			}
			else if (resource == 2)
			{
				System.out.println("Error: Please use consumeGem!");

			}
		}
		return result;
	}

	/**
	 * Takes the full gem price whenever the gems suffice, and setGold then caps the new gold at
	 * goldCapacity if that is positive.
	 */
	public boolean exchangeGemsForGold(int gemsInput, int goldOutput,
			GameSession session)
	{
		boolean success = false;

		if (this.gems >= gemsInput)
		{
			this.setGems(this.gems - gemsInput);
			this.setGold(this.gold + goldOutput);

			if (session != null)
			{
				StatsReporter.report(99, session.getUserInfoEntity(true).getID(), "",
						-gemsInput, 0);
			}
			success = true;
		}

		return success;
	}

	public boolean exchangeGemsForElixir(int gemsInput, int elixirOutput,
			GameSession session)
	{
		boolean success = false;

		if (this.gems >= gemsInput)
		{
			this.setGems(this.gems - gemsInput);
			this.setElixir(this.elixir + elixirOutput);

			if (session != null)
			{
				StatsReporter.report(98, session.getUserInfoEntity(true).getID(), "",
						-gemsInput, 0);
			}
			success = true;
		}

		return success;
	}

	// --------------------------------------
	// Get Methods
	// --------------------------------------

	public int getGems()
	{
		return this.gems;
	}

	public int getGold()
	{
		return this.gold;
	}

	public int getGoldCapacity()
	{
		return this.goldCapacity;
	}

	public int getElixirCapacity()
	{
		return this.elixirCapacity;
	}

	/**
	 * Ids 0, 1 and 2 give gold, elixir and gems; any other id gives 0.
	 */
	public int getResource(int resourceId)
	{
		int resourceAmount = 0;
		if (resourceId == 0)
		{
			resourceAmount = this.gold;
		}
		else if (resourceId == 1)
		{
			resourceAmount = this.elixir;
		}
		else if (resourceId == 2)
		{
			resourceAmount = this.gems;
		}
		return resourceAmount;
	}

	public int getElixir()
	{
		return this.elixir;
	}

	// --------------------------------------
	// Set Methods
	// --------------------------------------

	public boolean hasEnoughResource(int resourceId, int amount)
	{
		// An unknown id gives false, and an amount of 0 or less passes for any known id.
		boolean success = true;

		if (resourceId == 0)
		{
			if (this.gold < amount)
			{
				success = false;
			}
		}
		else if (resourceId == 1)
		{
			if (this.elixir < amount)
			{
				success = false;
			}
		}
		else if (resourceId == 2)
		{
			if (this.gems < amount)
			{
				success = false;
			}
		}
		else
		{
			success = false;
		}

		return success;
	}

	public void setGems(int gems)
	{
		this.gems = gems;
		if (this.gems < 0)
		{
			this.gems = 0;
		}
	}

	/**
	 * With capacity 500, 800 becomes 500 and -5 becomes 0; with capacity 0, any value, negative
	 * included, is kept as given.
	 */
	public void setGold(int gold)
	{
		this.gold = gold;

		if (this.goldCapacity > 0)
		{
			if (this.gold < 0)
			{
				this.gold = 0;
			}
			else if (this.gold > this.goldCapacity)
			{
				this.gold = this.goldCapacity;
			}
		}
	}

	public void setGoldCapacity(int goldCapacity)
	{
		this.goldCapacity = goldCapacity;
	}

	public void setElixirCapacity(int elixirCapacity)
	{
		this.elixirCapacity = elixirCapacity;
	}

	public void setElixir(int elixir)
	{
		this.elixir = elixir;

		if (this.elixirCapacity > 0)
		{
			if (this.elixir < 0)
			{
				this.elixir = 0;
			}
			else if (this.elixir > this.elixirCapacity)
			{
				this.elixir = this.elixirCapacity;
			}
		}
	}

	/**
	 * Only ids 0 and 1 are handled, so gems cannot be added here.
	 */
	void addResource(byte resourceId, int amount)
	{
		if (resourceId == 0)
		{
			this.setGold(this.gold + amount);
		}
		else if (resourceId == 1)
		{
			this.setElixir(this.elixir + amount);
		}
	}

	// The same operations under the names CommandHandler uses.
	public int getAmount(int resourceId) { return getResource(resourceId); }
	public boolean hasEnough(int resourceId, int amount) { return hasEnoughResource(resourceId, amount); }
	public boolean spend(GameSession session, byte resource, int amount) { return spendResource(session, resource, amount); }
	public boolean spend(GameSession session, int gems, int reasonCode) { return spendGems(session, gems, reasonCode); }
	void add(byte resourceId, int amount) { addResource(resourceId, amount); }
	public void refreshBuilders(BaseEntity base) { distributeStorage(base); }

	// And under the names the scenes use; water is elixir.
	public boolean canAfford(int resourceId, int amount) { return hasEnoughResource(resourceId, amount); }
	public int getCurrentGold() { return getGold(); }
	public int getMaxGold() { return getGoldCapacity(); }
	public int getCurrentWater() { return getElixir(); }
	public int getMaxWater() { return getElixirCapacity(); }
}
