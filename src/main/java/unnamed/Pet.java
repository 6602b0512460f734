/*
 * Represents a pet unit (kind 4) that belongs to an owner unit and is filled from server replies.
 * readFields reads the full record and readExtras reads the separate bonus block. collectPets
 * builds lightweight pets from inventory items, and loadDetails or loadDetailsByRequest later
 * fetch the full record once, then set flag bit 32 so repeat calls skip the network. The
 * restrictionFlags bitmask drives both the label text and the skill matching. The static helpers
 * find the active pet as the parent of GameController.player.
 */
package unnamed;

import java.util.Vector;

public final class Pet extends Unit {
   /**
    * Index 0 is the currency code passed to MapNode.currencyName and to calcBonus; index 1 is the
    * amount. A zero or negative amount makes rename skip both the confirmation and the
    * affordability check.
    */
   public static int[] renameCost = new int[]{9, 50};
   /**
    * Bitmask read by readFields. Bit 1 allows everything, and bits 2 through 128 each enable one
    * weapon category; refreshLayer and matchesEquipment test the bits in the same order.
    */
   private short restrictionFlags;
   /**
    * Absolute wall-clock time in milliseconds. readFields builds it from the remaining duration in
    * the reply, and getRemainingDays converts it back.
    */
   public long expireTime;
   public short energy;
   public short maxEnergy;
   public byte growthStage;
   public byte loyalty;
   public byte quality;
   public short agility;
   public short intelligence;
   /**
    * The unit passed to the constructor. getOwnerName returns empty text when it is null.
    */
   public Unit owner2;
   /**
    * The inventory item this pet was built from. bindType 1 marks the owner's current pet, and its
    * bindType is also the key sent in detail and rename requests.
    */
   public Equipment petData;
   // The four shorts of the full record that follow maxLevel (readFields).
   public short baseStatA;
   public short baseStatB;
   public short baseStatC;
   public short baseStatD;
   // Shown on the disciple panel (StatPanel); no reply read in this client carries them.
   public short minAttack;
   public short maxAttack;
   public byte aptitude;
   // The disciple's bonus block (readExtras), in reply order.
   public int bonusHp;
   public int bonusAttack;
   public int bonusDefense;
   public int bonusSpeed;
   public int bonusCrit;
   public int bonusDodge;
   public int bonusMagic;
   public int bonusResist;
   public int bonusHit;
   public short bonusLuck;
   public int bonusBlock;
   public byte bonusTier;
   public int bonusCounter;
   public int bonusRegen;
   public int bonusLife;
   public int bonusEnergy;

   /**
    * Appends one label per set bit of restrictionFlags, from bit 1 up, each followed by a
    * semicolon. For example, flags 0x0C give the sword and blade labels separated by a single
    * semicolon.
    */
   public final String refreshLayer() {
      String text = "";
      if(Utils.hasBits(this.restrictionFlags, 1)) {
         text = text + "无限制;";
      }

      if(Utils.hasBits(this.restrictionFlags, 2)) {
         text = text + "空手;";
      }

      if(Utils.hasBits(this.restrictionFlags, 4)) {
         text = text + "剑;";
      }

      if(Utils.hasBits(this.restrictionFlags, 8)) {
         text = text + "刀;";
      }

      if(Utils.hasBits(this.restrictionFlags, 16)) {
         text = text + "枪;";
      }

      if(Utils.hasBits(this.restrictionFlags, 32)) {
         text = text + "棒;";
      }

      if(Utils.hasBits(this.restrictionFlags, 64)) {
         text = text + "弓;";
      }

      if(Utils.hasBits(this.restrictionFlags, 128)) {
         text = text + "弩;";
      }

      // Drops the final separator; when no bit is set the text stays empty and is returned as is.
      if(!Utils.isBlank(text)) {
         text = text.substring(0, text.length() - 1);
      }

      return text;
   }

   /**
    * True only for the item bound to the owner's current pet; collectPets reuses that pet object
    * instead of building a summary copy.
    */
   public final boolean hasPackedStats() {
      return this.petData != null && this.petData.bindType == 1;
   }

   public final String getOwnerName() {
      return this.owner2 == null ? "" : this.owner2.getName();
   }

   public Pet(Unit unit) {
      this.setKind((byte)4);
      this.owner2 = unit;
   }

   /**
    * Reads the full pet record in reply order, and every read must stay in this sequence or the
    * later fields shift. Returns -1 for a null pet, the negative leading byte as an error code, or
    * 0 on success.
    */
   public static int readFields(DataBuffer buffer, Pet pet) {
      if(pet == null) {
         return -1;
      } else {
         byte id;
         // A negative first byte is a failure code; in that case nothing else is read and the pet
         // is left unchanged.
         if((id = buffer.readByte()) < 0) {
            return id;
         } else {
            pet.id = id;
            pet.name = buffer.readString();
            pet.weight = buffer.readByte();
            pet.packed = buffer.readInt();
            pet.hp = buffer.readInt();
            pet.birthId = buffer.readInt();
            pet.level = buffer.readInt();
            pet.maxLevel = buffer.readInt();
            pet.baseStatA = buffer.readShort();
            pet.baseStatB = buffer.readShort();
            pet.baseStatC = buffer.readShort();
            pet.baseStatD = buffer.readShort();
            pet.attack = buffer.readShort();
            pet.energy = buffer.readShort();
            pet.maxEnergy = buffer.readShort();
            pet.growthStage = buffer.readByte();
            pet.loyalty = buffer.readByte();
            pet.quality = buffer.readByte();
            // The reply carries the milliseconds left, so adding the current time makes the stored
            // value absolute.
            pet.expireTime = System.currentTimeMillis() + buffer.readLong();
            pet.restrictionFlags = buffer.readShort();
            // These two fields receive shorts here, while readExtras later overwrites them with
            // ints from the bonus block.
            pet.bonusDefense = buffer.readShort();
            pet.bonusSpeed = buffer.readShort();
            pet.grade = buffer.readByte();
            // One byte of the record is read only to keep the position aligned and is discarded.
            buffer.readByte();
            pet.agility = buffer.readShort();
            pet.intelligence = buffer.readShort();
            pet.entries = Network.readEntries(buffer);
            return 0;
         }
      }
   }

   /**
    * Returns null whenever readFields reports a negative result, so callers never receive a
    * half-read pet.
    */
   public static Pet readPet(DataBuffer buffer, Unit unit) {
      Pet pet;
      int result;
      return (result = readFields(buffer, pet = new Pet(unit))) < 0?null:pet;
   }

   /**
    * Tests the flag bits in order and stops at the first allowed category. Bit 2 checks weapon
    * code -1, and bits 4 to 128 check codes 1 to 6. For example, flags 0x10 accept a skill only if
    * isValidForWeapon(3, skill) holds.
    */
   public final boolean matchesEquipment(Skill skill) {
      if(skill == null) {
         return false;
      } else if(Utils.hasBits(this.restrictionFlags, 1)) {
         return true;
      } else if(Utils.hasBits(this.restrictionFlags, 2) && Skill.isValidForWeapon(-1, skill)) {
         return true;
      } else if(Utils.hasBits(this.restrictionFlags, 4) && Skill.isValidForWeapon(1, skill)) {
         return true;
      } else if(Utils.hasBits(this.restrictionFlags, 8) && Skill.isValidForWeapon(2, skill)) {
         return true;
      } else if(Utils.hasBits(this.restrictionFlags, 16) && Skill.isValidForWeapon(3, skill)) {
         return true;
      } else if(Utils.hasBits(this.restrictionFlags, 32) && Skill.isValidForWeapon(4, skill)) {
         return true;
      } else if(Utils.hasBits(this.restrictionFlags, 64) && Skill.isValidForWeapon(5, skill)) {
         return true;
      } else {
         return Utils.hasBits(this.restrictionFlags, 128) && Skill.isValidForWeapon(6, skill);
      }
   }

   /**
    * Asks the server for the active pet's current energy and stores it. Nothing changes when there
    * is no player or pet, or when the request or reply fails.
    */
   public static void refreshEnergy() {
      MapNode player;
      if((player = GameController.player) != null) {
         Pet pet;
         if((pet = (Pet)player.getParent()) != null) {
            DataBuffer request;
            if(Network.isSuccess(request = Network.requestEnergy())) {
               DataBuffer response;
               if((response = Network.getResponse()) != null) {
                  // A reply above maxEnergy is clamped to it, so energy never exceeds the maximum.
                  if((pet.energy = response.readShort()) > pet.maxEnergy) {
                     pet.energy = pet.maxEnergy;
                     return;
                  }

               }
            }
         }
      }
   }

   /**
    * Maps a value to a star string in bands of 10, where each 20 points adds a full star and an
    * odd band adds a half star. For example, 35 falls in 31–40 and gives two full stars, and 95
    * gives five. Zero or negative values give empty text.
    */
   public static String sumBonus(int value) {
      String stars = "";
      if(value > 0 && value <= 10) {
         stars = "☆";
      } else if(value > 10 && value <= 20) {
         stars = "★";
      } else if(value > 20 && value <= 30) {
         stars = "★☆";
      } else if(value > 30 && value <= 40) {
         stars = "★★";
      } else if(value > 40 && value <= 50) {
         stars = "★★☆";
      } else if(value > 50 && value <= 60) {
         stars = "★★★";
      } else if(value > 60 && value <= 70) {
         stars = "★★★☆ ";
      } else if(value > 70 && value <= 80) {
         stars = "★★★★ ";
      } else if(value > 80 && value <= 90) {
         stars = "★★★★☆";
      } else if(value > 90) {
         stars = "★★★★★";
      }

      return stars;
   }

   /**
    * True only when this object is the parent of the current player.
    */
   public final boolean isMainPet() {
      if(GameController.player != null) {
         if(GameController.player.getParent() == this) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Integer division by the 86,400,000 milliseconds in a day truncates, so 36 hours left shows 1
    * day. An expired pet shows 0 instead of a negative count.
    */
   public final int getRemainingDays() {
      int days;
      if((days = (int)((this.expireTime - System.currentTimeMillis()) / 86400000L)) < 0) {
         days = 0;
      }

      return days;
   }

   /**
    * Ensures the pet has its full record. It returns true at once for the active pet or for a pet
    * already marked with flag bit 32. Otherwise it requests the record by the item's bindType,
    * reads it, rebuilds the layer, and sets the mark.
    */
   public static boolean loadDetails(Pet pet) {
      if(pet == null || pet.petData == null) {
         return false;
      } else if(pet == GameController.player.getParent()) {
         return true;
      } else if(pet.hasFlagBit(32)) {
         return true;
      } else {
         DataBuffer request;
         if(!Network.isSuccess(request = Network.sendPetRequest(pet.petData.bindType))) {
            return false;
         } else {
            DataBuffer response;
            if((response = Network.getResponse()) == null) {
               return false;
            } else {
               if(readFields(response, pet) < 0) {
                  return false;
               }
               if(pet != null) {
                  pet.applyLayer();
               }

               // Setting bit 32 only after a successful read makes later calls return early
               // without another request.
               pet.setFlagBit(true, 32);
               return true;
            }
         }
      }
   }

   /**
    * Same fetch-once logic as loadDetails, but it sends a caller-chosen request id and arguments.
    * It needs no inventory item and gives the active pet no special treatment.
    */
   public static boolean loadDetailsByRequest(Pet pet, int requestId, Object[] args) {
      if(pet == null) {
         return false;
      } else if(pet.hasFlagBit(32)) {
         return true;
      } else {
         DataBuffer request;
         if((request = Network.sendRequest(requestId, args)) == null) {
            return false;
         } else if(!Network.isSuccess(request)) {
            return false;
         } else {
            DataBuffer response;
            if((response = Network.getResponse()) == null) {
               return false;
            } else {
               if(readFields(response, pet) < 0) {
                  return false;
               }
               if(pet != null) {
                  pet.applyLayer();
               }

               pet.setFlagBit(true, 32);
               return true;
            }
         }
      }
   }

   /**
    * Renames the pet in this order: refuse locked items, confirm and check the price when it is
    * positive, ask for the new name, send it keyed by bindType, and on success store the name. Any
    * cancel or failure returns false, with no name change.
    */
   public static boolean rename(Pet pet) {
      if(pet == null) {
         return false;
      } else if(pet != null && pet.petData != null) {
         String costText;
         // A locked item shows a reminder and is refused before any cost is shown.
         if(pet.petData.isLocked()) {
            UiScreen.showReminder("上架的宠物不能改名！");
            return false;
         } else {
            int cost;
            // The cost text is empty when the amount is zero or negative, and an empty text skips
            // the whole confirm-and-pay block.
            if(!Utils.isBlank(costText = (cost = Pet.renameCost[1]) <= 0?"":Constants.getText(77) + "改名需要花费" + ColorText.colorize(MapNode.currencyName(Pet.renameCost[0]) + cost, 16711680) + "\n")) {
               byte choice;
               // The confirmation gets a timeout of 3; any answer other than 1 cancels the rename.
               if((choice = UiScreen.showConfirmWithTimeout(Constants.getText(77) + "改名", costText + "是否继续？", 3)) != 1) {
                  return false;
               }

               // calcBonus turns the cost pair into three amounts for canAfford; when they are not
               // affordable, the rename stops before the name form opens.
               int[] price = GameController.calcBonus(Pet.renameCost);
               int first = price[0];
               int second = price[1];
               int third = price[2];
               if(!MapNode.canAfford(first, second, third, false)) {
                  return false;
               }
            }

            DataBuffer input;
            // A null result from the input form means it was closed without a name.
            if((input = GameInputForm.waitAndTakeSession(GameInputForm.createRenameForm(pet.name))) == null) {
               return false;
            }

            DataBuffer request;
            String newName;
            if(Utils.isBlank(newName = input.readString())) {
               return false;
            } else if(!Network.isSuccess(request = Network.sendNameRequest(pet.petData.bindType, newName))) {
               return false;
            } else {
               DataBuffer response;
               if((response = Network.getResponse()) == null) {
                  return false;
               } else {
                  // The reply starts with three ints, which are passed on to canAffordReport.
                  MapNode.canAffordReport(response.readInt(), response.readInt(), response.readInt(), null);
                  // The name is written to both the pet and its item so that lists built from the
                  // inventory show it too.
                  pet.name = newName;
                  pet.petData.itemName = newName;
                  return true;
               }
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Returns null when the unit or its inventory is missing, otherwise a vector in slot order of
    * one pet per item of type 20, which may be empty.
    */
   public static Vector collectPets(Unit unit) {
      if(unit == null) {
         return null;
      } else {
         Inventory inventory;
         if((inventory = unit.skills) == null) {
            return null;
         } else {
            Vector pets = new Vector();

            // lastSlot is inclusive, so the last used slot is scanned too.
            for(int slot = 0; slot <= inventory.lastSlot; ++slot) {
               Equipment item;
               if((item = inventory.get(slot)) != null && item.itemType == 20) {
                  Pet pet = null;
                  if(item != null) {
                     // The bound item maps to the owner's existing pet object; other items become
                     // new summary pets that hold only the name, weight, packed value and a
                     // freshly built layer.
                     if(item.bindType == 1) {
                        pet = (Pet)unit.getParent();
                     } else {
                        (pet = new Pet(unit)).name = item.itemName;
                        pet.weight = item.requiredLevel;
                        pet.packed = item.skillValue;
                        pet.layer = pet.createLayer(false);
                     }

                     pet.petData = item;
                  }

                  pets.addElement(pet);
               }
            }

            return pets;
         }
      }
   }

   /**
    * Reads the bonus block in fixed reply order into the bonus fields; a null buffer leaves every
    * field unchanged. The five shorts kept in locals are read even when nobody uses them, so that
    * the following fields stay aligned.
    */
   public final void readExtras(DataBuffer buffer, Listener listener) {
      if(buffer == null) {
         return;
      } else {
         this.bonusHp = buffer.readInt();
         this.bonusAttack = buffer.readInt();
         this.bonusDefense = buffer.readInt();
         this.bonusSpeed = buffer.readInt();
         this.bonusCrit = buffer.readInt();
         this.bonusDodge = buffer.readInt();
         short extraB = buffer.readShort();
         this.bonusMagic = buffer.readInt();
         this.bonusResist = buffer.readInt();
         this.bonusHit = buffer.readInt();
         short extraF = buffer.readShort();
         this.bonusLuck = buffer.readShort();
         short extraC = buffer.readShort();
         this.bonusBlock = buffer.readInt();
         this.bonusTier = buffer.readByte();
         this.bonusCounter = buffer.readInt();
         short extraD = buffer.readShort();
         this.bonusRegen = buffer.readInt();
         this.bonusLife = buffer.readInt();
         this.bonusEnergy = buffer.readInt();
         short extraE = buffer.readShort();
         // Only a StatPanel listener receives the five extra shorts; any other listener, or none,
         // discards them.
         if(listener != null && listener instanceof StatPanel) {
            StatPanel panel;
            (panel = (StatPanel)listener).extraB = extraB;
            panel.extraC = extraC;
            panel.extraD = extraD;
            panel.extraE = extraE;
            panel.extraF = extraF;
            return;
         }

      }
   }
}
