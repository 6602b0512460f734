/*
 * Represents equipment sold in shops, whose three bonus fields hold its price in three currencies.
 * The parse methods decode the different server layouts of an item into a new instance. tryBuy and
 * trySell send a request, read the reply, and update the unit's inventory, its currency and the
 * shop screen. getInfoFull puts a price line built from the same three fields in front of the
 * equipment text.
 */
package unnamed;

public final class ShopItem extends Equipment {
      public int strengthBonus;
      public int agilityBonus;
      public int intelligenceBonus;
      public long unitPrice;
      public short bonusRate;

      public final int getPower() {
         // Returns the first positive price in the order strength, agility, intelligence, or 0
         // when none is positive.
         if(this.strengthBonus > 0) {
            return this.strengthBonus;
         } else if(this.agilityBonus > 0) {
            return this.agilityBonus;
         } else {
            return this.intelligenceBonus > 0?this.intelligenceBonus:0;
         }
      }

      public final int getSlotType() {
         // Gives the index of the currency used by the price, in the same order as getPower; for
         // example, strength 0 and agility 50 give 1.
         if(this.strengthBonus > 0) {
            return 0;
         } else if(this.agilityBonus > 0) {
            return 1;
         } else {
            return this.intelligenceBonus > 0?2:2;
         }
      }

      public static ShopItem parseFull(DataBuffer buffer) {
         try {
            ShopItem item = new ShopItem();
            // This layout starts with a long and an int, which are skipped before the shared
            // header.
            buffer.readLong();
            buffer.readInt();
            decodeHeader(item, buffer);
            decodeDetail(item, buffer);
            item.bindType = -1;
            return item;
         } catch (Exception e) {
            return null;
         }
      }

      protected final String formatRange(int type, short value) {
         return GameDescriptions.describePowerEffect(type, value);
      }

      public static ShopItem parseCompact(DataBuffer buffer) {
         ShopItem item = new ShopItem();

         try {
            decodeDetail(item, buffer);
            item.strengthBonus = buffer.readInt();
            item.agilityBonus = buffer.readInt();
            item.intelligenceBonus = buffer.readInt();
            // Flags are a single byte on the wire, widened to short.
            item.flags = (short) buffer.readByte();
         } catch (Exception e) {
            ;
         }

         return item;
      }

      public static ShopItem parseShop(DataBuffer buffer) {
         ShopItem item = new ShopItem();

         try {
            decodeHeader(item, buffer);
            decodeDetail(item, buffer);
            // The shop layout carries no agility price, so agilityBonus stays 0.
            item.grade = (short) buffer.readByte();
            item.strengthBonus = buffer.readInt();
            item.intelligenceBonus = buffer.readInt();
         } catch (Exception e) {
            ;
         }

         return item;
      }

      public static ShopItem parseDetailed(DataBuffer buffer) {
         ShopItem item = new ShopItem();

         try {
            decodeHeader(item, buffer);
            decodeDetail(item, buffer);
            item.unitPrice = buffer.readLong();
            item.grade = (short) buffer.readByte();
            item.strengthBonus = buffer.readInt();
            item.intelligenceBonus = buffer.readInt();
            item.expireTime = buffer.readLong();
         } catch (Exception e) {
            ;
         }

         return item;
      }

      public static ShopItem parseWithBonus(DataBuffer buffer, boolean withBonus) {
         ShopItem item = new ShopItem();

         try {
            decodeDetail(item, buffer);
            item.unitPrice = buffer.readLong();
            // Here grade is a short, and with withBonus the following bonusRate is added to it;
            // for example, grade 5 with rate 3 gives 8.
            item.grade = buffer.readShort();
            if (withBonus) {
               item.bonusRate = buffer.readShort();
               item.grade += item.bonusRate;
            }

            item.strengthBonus = buffer.readInt();
            item.intelligenceBonus = buffer.readInt();
            // In this layout expiry is only a short, widened to long.
            item.expireTime = (long) buffer.readShort();
         } catch (Exception e) {
            ;
         }

         return item;
      }

      public final String getInfoAt(Unit unit, int count) {
         // Non-detailed form of getInfoFull.
         return this.getInfoFull(unit, count, false);
      }

      public final String getInfoFull(Unit unit, int count, boolean detailed) {
         String price = "";
         if(this.strengthBonus > 0) {
            price = new StringBuffer().append(price).append(ColorText.colorize(new StringBuffer().append(" ").append(MapNode.currencyName(8)).append(this.strengthBonus).toString(), 0)).toString();
         }

         if(this.agilityBonus > 0) {
            price = new StringBuffer().append(price).append(ColorText.colorize(new StringBuffer().append(" ").append(MapNode.currencyName(9)).append(this.agilityBonus).toString(), 0)).toString();
         }

         if(this.intelligenceBonus > 0) {
            price = new StringBuffer().append(price).append(ColorText.colorize(new StringBuffer().append(" ").append(MapNode.currencyName(10)).append(this.intelligenceBonus).toString(), 0)).toString();
         }

         if(!Utils.isBlank(price)) {
            // The price heading is added only when at least one currency was positive.
            price = new StringBuffer().append("价格:").append(price).append("\n").toString();
         }

         return new StringBuffer().append(price).append(super.getInfoFull(unit, count, detailed)).toString();
      }

      public static final boolean tryBuy(Unit unit, ShopItem item, int count, UiScreen screen) {
         if(unit != null && item != null) {
            if(!(item instanceof ShopItem)) {
               return false;
            } else {
               short action = GameController.currentAction;
               // The total per currency is count times unit price; for example, 3 items at 20 cost
               // 60.
               int strengthCost = count * item.strengthBonus;
               int agilityCost = count * item.agilityBonus;
               int intelligenceCost = count * item.intelligenceBonus;
               new StringBuffer();
               // If canAfford returns false, the purchase ends before any request is sent.
               if(!MapNode.canAfford(strengthCost, agilityCost, intelligenceCost, false)) {
                  return false;
               } else {
                  Inventory inventory;
                  if((inventory = unit.skills) == null) {
                     return false;
                  } else {
                     DataBuffer request;
                     // Sending and receiving happen in sequence here; a failed send or a null
                     // reply returns false without changing any state.
                     if(!Network.isSuccess(request = Network.buildBuyRequest(action, item, count))) {
                        return false;
                     }
                     DataBuffer response;
                     if((response = Network.getResponse()) == null) {
                        return false;
                     } else {
                        byte result;
                        // Negative results are errors: -113 opens a confirm dialog whose answer 1
                        // runs action 21039, and any other negative value shows the server's
                        // message.
                        if((result = response.readByte()) < 0) {
                           if(result == -113) {
                              if(UiScreen.showConfirmWithTimeout("温馨提示", "您不是VIP玩家无法购买VIP物品\n是否需要购买VIP？", 3) == 1) {
                                 Action.execute(21039);
                              }

                              return false;
                           } else {
                              UiScreen.showWarning(response.readString());
                              return false;
                           }
                        } else if(result == 1) {
                           if(screen != null) {
                              Pager pager;
                              if((pager = screen.getStateData()) != null) {
                                 pager.pending = GameController.fetchItemList(GameController.currentAction);
                              }

                              screen.fireHandler(108);
                           }

                           UiScreen.showReminder("该国家管理员已经调整了税率导致价钱波动,请您重新过目!");
                           return false;
                        } else if(result == 2) {
                           if(GameDescriptions.isSpecialItemIdA(item.itemId)) {
                              unit.encodeLevelBits(item);
                              unit.refresh();
                           } else if(GameDescriptions.isSpecialItemIdB(item.itemId)) {
                              unit.encodeTierBits(item);
                              unit.refresh();
                           }

                           StringBuffer report = new StringBuffer();
                           MapNode.canAffordReport(response.readInt(), response.readInt(), response.readInt(), report);
                           StringBuffer message = new StringBuffer().append("成功买入");
                           UiScreen.showReminder(message.append(item.getNameText(true)).append("\n").append(report.toString()).toString());
                           return true;
                        } else if(result != 0) {
                           return false;
                        } else {
                           int boughtItemId = response.readInt();
                           response.readShort();
                           byte boughtCount = response.readByte();
                           int strengthLeft = response.readInt();
                           int agilityLeft = response.readInt();
                           int intelligenceLeft = response.readInt();
                           // The purchase counts only when the server echoes the same item and
                           // count; otherwise the inventory is left unchanged and false is
                           // returned.
                           if(boughtItemId == item.itemId && boughtCount == count) {
                              Equipment copy = item.copy();
                              copy.flags = item.flags;
                              copy.setExpireMinutes((long) copy.maxDurability);
                              // More than a stack holds fills one stack after another, as the server put them.
                              for(int left = count, n; left > 0; left -= n) {
                                 // For example, a count of 25 with useCount 10 adds stacks of 10,
                                 // 10 and 5; the first stack uses copy itself and later ones use
                                 // fresh copies, while non-stackable items are added one at a
                                 // time.
                                 inventory.addWithCount(left < count ? copy.copy() : copy, (short)(n = copy.isStackable() ? Math.min(left, copy.useCount) : 1));
                              }
                              StringBuffer report = new StringBuffer();
                              MapNode.canAffordReport(strengthLeft, agilityLeft, intelligenceLeft, report);
                              StringBuffer message = new StringBuffer().append("成功买入");
                              UiScreen.showReminder(message.append(item.getNameText(true)).append(Constants.getText(64)).append(count).append("\n").append(report.toString()).toString());
                              if(screen != null) {
                                 screen.fireHandler(108);
                              }

                              return true;
                           } else {
                              return false;
                           }
                        }
                     }
                  }
               }
            }
         } else {
            return false;
         }
      }

      public static final boolean trySellDefault(Unit unit, Equipment equipment, int count, UiScreen screen) {
         // Uses the stricter threshold, so only rarity 3 and above asks for confirmation.
         return trySell(unit, equipment, count, screen, true);
      }

      public static final boolean trySell(Unit unit, Equipment equipment, int count, UiScreen screen, boolean strictRarity) {
         if(unit != null && equipment != null) {
            Inventory inventory;
            byte needConfirm;
            if((inventory = unit.skills) == null) {
               return false;
            } else {
               if(strictRarity) {
                  // Strict mode asks for confirmation from rarity 3, otherwise from rarity 2; for
                  // example, rarity 2 asks only when strictRarity is false.
                  needConfirm = (byte)(equipment.rarity >= 3?1:0);
               } else {
                  needConfirm = (byte)(equipment.rarity >= 2?1:0);
               }

               // Any dialog answer other than 1 cancels the sale before a request is sent.
               if(needConfirm != 0 && UiScreen.showConfirmWithTimeout("温馨提示", (new StringBuffer()).append("确定要卖出").append(equipment.getNameText(true)).append("吗？").toString(), 3) != 1) {
                  return false;
               } else {
                  DataBuffer response;
                  // The count is sent as a single byte.
                  if(!Network.isSuccess(Network.buildSellRequest(GameController.currentAction, equipment.itemId, equipment.bindType, (byte)count))) {
                     return false;
                  } else if((response = Network.getResponse()) == null) {
                     return false;
                  } else {
                     // Attribute 10 is read before the server's new total is applied so that the
                     // gain can be shown; for example, 500 before and 620 after reports 120.
                     int previousCopper = unit.getAttribute(10);
                     int copper = response.readInt();
                     unit.applyStat(10, copper, null);
                     // The reply carries only the new copper total; the inventory count is reduced
                     // locally.
                     inventory.reduceCount(equipment.bindType, count);
                     String message = (new StringBuffer()).append("成功卖出").append(equipment.getNameText(true)).append(Constants.getText(64)).append(count).toString();
                     int gained;
                     if((gained = copper - previousCopper) > 0) {
                        message = (new StringBuffer()).append(message).append("\n获得").append(gained).append("铜钱").toString();
                     }

                     UiScreen.showReminder(message);
                     if(screen != null) {
                        screen.fireHandler(108);
                     }

                     return true;
                  }
               }
            }
         } else {
            return false;
         }
      }
}
