package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds and fills game windows. Element keys carry their panel number as a prefix: panel 91 uses
 * 9101 to 9107, panel 109 uses 10901 to 10907 and panel 110 uses 11001 to 11008. The fill methods
 * look elements up by key and skip any that are missing.
 */
public final class UiScreen {
   private static final Hashtable registry;
   private static int[][] layoutTable;
   private static String[] labels;
   protected int state = 0;
   private Hashtable attributes;
   private byte kind = -1;
   private int windowId;
   private Object userData;
   private UiScreen parent;
   private Screen background;
   private static short counter;
   private Stage layout;
   private int posX;
   private static Vector pending;
   private Building activeControl;
   private static Vector openWindows;
   public static byte modeA;
   public static byte modeB;


   /**
    * Fills the player header and one row per guard pool member. Returns early when the state data,
    * pool, player, list panel or any row template is missing.
    */
   private static void fillSummary(UiScreen screen, boolean flag) {
      if(screen == null) {
         return;
      } else {
         try {
            ActionState stateData;
            if((stateData = screen.getStateData()) == null) {
               return;
            } else {
               GuardPool pool;
               if((pool = stateData.getGuardPool()) == null) {
                  return;
               } else {
                  Actor player;
                  if((player = GameState.player) == null) {
                     return;
                  } else {
                     Object unusedFirst = null;
                     Object unusedSecond = null;
                     MapView avatarIcon;
                     if((avatarIcon = (MapView)screen.getElementByKey(9001)) != null) {
                        avatarIcon.setIconIndex(player.getIconIndex());
                     }

                     TextWidget levelText;
                     if((levelText = (TextWidget)screen.getElementByKey(9002)) != null) {
                        // A level of 12 renders as "12级" followed by the grade name.
                        levelText.setText(new StringBuffer().append(player.getLevel()).append("级").append(Lookup.getGradeName(player.getGrade())).toString());
                     }

                     TextWidget nameText;
                     if((nameText = (TextWidget)screen.getElementByKey(9003)) != null) {
                        nameText.setText(player.getName());
                     }

                     TextWidget countText;
                     if((countText = (TextWidget)screen.getElementByKey(9004)) != null) {
                        countText.setText(GuardPool.formatCount(pool.id));
                     }

                     TextWidget percentText;
                     if((percentText = (TextWidget)screen.getElementByKey(9005)) != null) {
                        percentText.setText(new StringBuffer().append(pool.state).append("%").toString());
                     }

                     Stage list;
                     if((list = screen.getPanelAt(9201)) == null) {
                        return;
                     } else {
                        // The list is cleared before the templates are checked, so a missing
                        // template leaves it empty rather than showing old rows.
                        list.clear();
                        Stage firstTierTemplate;
                        if((firstTierTemplate = (Stage)screen.getElementByKey(9202)) == null) {
                           return;
                        } else {
                           Stage secondTierTemplate;
                           if((secondTierTemplate = (Stage)screen.getElementByKey(9203)) == null) {
                              return;
                           } else {
                              Stage thirdTierTemplate;
                              if((thirdTierTemplate = (Stage)screen.getElementByKey(9204)) == null) {
                                 return;
                              } else {
                                 Stage otherTemplate;
                                 if((otherTemplate = (Stage)screen.getElementByKey(9213)) == null) {
                                    return;
                                 } else {
                                    Vector members;
                                    if((members = pool.members) == null) {
                                       return;
                                    } else {
                                       // Rows are added in member order, and null members are
                                       // skipped.
                                       for(int i = 0; i < members.size(); ++i) {
                                          Player3 member;
                                          if((member = (Player3)members.elementAt(i)) != null) {
                                             Object unusedRow = null;
                                             int tier;
                                             Stage row;
                                             // the first three tiers have their own row template
                                             switch(tier = member.tier) {
                                             case 1:
                                                row = (Stage)firstTierTemplate.copy();
                                                break;
                                             case 2:
                                                row = (Stage)secondTierTemplate.copy();
                                                break;
                                             case 3:
                                                row = (Stage)thirdTierTemplate.copy();
                                                break;
                                             // This also covers tiers below 1 or above 3.
                                             default:
                                                row = (Stage)otherTemplate.copy();
                                             }

                                             row.bindUnit(member);
                                             TextWidget nameLabel;
                                             if((nameLabel = (TextWidget)row.getChildById(9206)) != null) {
                                                nameLabel.setText(member.getName());
                                             }

                                             TextWidget levelLabel;
                                             if((levelLabel = (TextWidget)row.getChildById(9207)) != null) {
                                                levelLabel.setText(new StringBuffer().append(member.getLevel()).append("级").append(Lookup.getGradeName(member.getGrade())).toString());
                                             }

                                             TextWidget troopsLabel;
                                             if((troopsLabel = (TextWidget)row.getChildById(9208)) != null) {
                                                // Appending an empty string only turns the troop
                                                // count into text.
                                                troopsLabel.setText(new StringBuffer().append(member.troops).append("").toString());
                                             }

                                             TextWidget progressLabel;
                                             if((progressLabel = (TextWidget)row.getChildById(9209)) != null) {
                                                progressLabel.setText(new StringBuffer().append(member.progress).append("%").toString());
                                             }

                                             TextWidget rankLabel;
                                             if((rankLabel = (TextWidget)row.getChildById(9214)) != null) {
                                                // The rank text is the tier followed by a dot, so
                                                // tier 2 becomes "2.".
                                                rankLabel.setText(new StringBuffer().append(tier).append(".").toString());
                                             }

                                             MapView rankIcon;
                                             if((rankIcon = (MapView)row.getChildById(9205)) != null) {
                                                // Rank icons start at index 6, so tier 1 shows icon
                                                // 6 and tier 3 shows icon 8. Tiers outside 1 to 3
                                                // still shift by five, so tier 4 gives 9 and tier 0
                                                // gives 5.
                                                rankIcon.setIconIndex(tier + 6 - 1);
                                             }

                                             MapView memberIcon;
                                             if((memberIcon = (MapView)row.getChildById(9210)) != null) {
                                                memberIcon.setIconIndex(member.getIconIndex());
                                             }

                                             MapView powerIcon;
                                             if((powerIcon = (MapView)row.getChildById(9211)) != null) {
                                                // With max taking the larger value, power 3 selects
                                                // icon 2, and a power of 0 or below selects icon 0,
                                                // so the index never goes negative.
                                                powerIcon.setIconIndex(MathUtil.max(member.getPower(), 1) - 1);
                                             }

                                             MapView statusIcon;
                                             if((statusIcon = (MapView)row.getChildById(9212)) != null) {
                                                // A max level of zero shows status icon 2; any other
                                                // value shows icon 5.
                                                statusIcon.setIconIndex(member.getMaxLevel() == 0?2:5);
                                             }

                                             list.addChild(row);
                                          }
                                       }

                                       return;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            // Any exception stops the fill, and rows already added stay in the list.
            return;
         }
      }
   }

   /**
    * Fills the same header as fillSummary, then one row per candidate of the pool.
    */
   private static void fillRecords(UiScreen screen, boolean flag) {
      if(screen == null) {
         return;
      } else {
         try {
            ActionState stateData;
            if((stateData = screen.getStateData()) == null) {
               return;
            } else {
               GuardPool pool;
               if((pool = stateData.getGuardPool()) == null) {
                  return;
               } else {
                  Actor player;
                  if((player = GameState.player) == null) {
                     return;
                  } else {
                     Object unusedFirst = null;
                     Object unusedSecond = null;
                     MapView avatarIcon;
                     if((avatarIcon = (MapView)screen.getElementByKey(9001)) != null) {
                        avatarIcon.setIconIndex(player.getIconIndex());
                     }

                     TextWidget levelText;
                     if((levelText = (TextWidget)screen.getElementByKey(9002)) != null) {
                        levelText.setText(new StringBuffer().append(player.getLevel()).append("级").append(Lookup.getGradeName(player.getGrade())).toString());
                     }

                     TextWidget nameText;
                     if((nameText = (TextWidget)screen.getElementByKey(9003)) != null) {
                        nameText.setText(player.getName());
                     }

                     TextWidget countText;
                     if((countText = (TextWidget)screen.getElementByKey(9004)) != null) {
                        countText.setText(GuardPool.formatCount(pool.id));
                     }

                     TextWidget percentText;
                     if((percentText = (TextWidget)screen.getElementByKey(9005)) != null) {
                        percentText.setText(new StringBuffer().append(pool.state).append("%").toString());
                     }

                     Stage list;
                     if((list = screen.getPanelAt(9301)) == null) {
                        return;
                     } else {
                        // Cleared before the template checks, as in fillSummary, so a missing
                        // template leaves the list empty.
                        list.clear();
                        Stage flaggedTemplate;
                        if((flaggedTemplate = (Stage)screen.getElementByKey(9302)) == null) {
                           return;
                        } else {
                           Stage plainTemplate;
                           if((plainTemplate = (Stage)screen.getElementByKey(9305)) == null) {
                              return;
                           } else {
                              Vector candidates = pool.candidates;

                              for(int i = 0; i < candidates.size(); ++i) {
                                 Actor candidate;
                                 if((candidate = (DefaultPanel)candidates.elementAt(i)) != null) {
                                    Object unusedRow = null;
                                    Stage row;
                                    // A candidate with any buff flag set uses the flagged
                                    // template. Flags of zero use the plain one.
                                    if(candidate.getBuffFlags() == 0) {
                                       row = (Stage)plainTemplate.copy();
                                    } else {
                                       row = (Stage)flaggedTemplate.copy();
                                    }

                                    row.bindUnit(candidate);
                                    TextWidget nameLabel;
                                    if((nameLabel = (TextWidget)row.getChildById(9303)) != null) {
                                       nameLabel.setText(candidate.getName());
                                    }

                                    list.addChild(row);
                                 }
                              }

                              return;
                           }
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            // Any exception stops the fill, and rows already added stay in the list.
            return;
         }
      }
   }

   /**
    * Opens panel 91 for the given pool and panel and stores kind on the screen. Row 0 describes
    * the local player and later rows the other side.
    */
   public static void openDetailWindow(GuardPool pool, DefaultPanel panel, byte kind) {
      UiScreen screen = createPanel(91);
      UiScreen target = screen;
      byte newKind = kind;
      UiScreen alias = screen;
      screen.kind = newKind;
      ActionState stateData;
      (stateData = ActionState.create(target)).setGuardPool(pool);
      stateData.setPanel(panel);
      UiScreen filled = target;
      if(filled != null) {
         try {
            ActionState loaded;
            GuardPool loadedPool;
            Stage list;
            if((loaded = filled.getStateData()) != null && (loadedPool = loaded.getGuardPool()) != null && (list = filled.getPanelAt(9101)) != null) {
               for(int i = 0; i < list.childCount(); ++i) {
                  Stage row;
                  if((row = (Stage)list.getChildAt(i)) != null) {
                     Object unusedRow = null;
                     Player3 player;
                     // the first row shows the local player, the second the other side
                     if(i == 0) {
                        player = GameState.player;
                     } else {
                        // Every row after the first is given the same player taken from the state
                        // data.
                        player = loaded.getPlayer();
                     }

                     if(player != null) {
                        // Rows after the first show the other player's own troops and name count.
                        // The first row overrides both with the pool's power and id just below.
                        int troops = player.troops;
                        String countText = GuardPool.formatCount(player.nameId);
                        if(i == 0) {
                           troops = loadedPool.power;
                           countText = GuardPool.formatCount(loadedPool.id);
                        }

                        FigureIcon figure;
                        if((figure = (FigureIcon)row.getChildById(9103)) != null) {
                           Callback sprite;
                           Callback spriteCopy;
                           // The highlight is set only on the first row, and only when the sprite
                           // clone is non-null. setFigure below still runs when the clone is null.
                           if((spriteCopy = Callback.cloneSprite(sprite = player.getSprite(), true)) != null && i == 0) {
                              figure.setHighlighted(true);
                           }

                           figure.setFigure(spriteCopy);
                        }

                        TextWidget nameText;
                        if((nameText = (TextWidget)row.getChildById(9104)) != null) {
                           nameText.setText(player.getName());
                        }

                        TextWidget levelText;
                        if((levelText = (TextWidget)row.getChildById(9105)) != null) {
                           levelText.setText(new StringBuffer().append(player.getLevel()).append("级").append(Lookup.getGradeName(player.getGrade())).toString());
                        }

                        TextWidget troopsText;
                        if((troopsText = (TextWidget)row.getChildById(9106)) != null) {
                           troopsText.setText(new StringBuffer().append(troops).append("").toString());
                        }

                        TextWidget countLabel;
                        if((countLabel = (TextWidget)row.getChildById(9107)) != null) {
                           countLabel.setText(countText);
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            // A failure while filling rows is ignored, so the window still opens with whatever
            // rows were filled before it.
            ;
         }
      }

      UiScreen opened = target;
      target.background = Dispatcher.getInstance();
      target.centerRoot();
      pushPanel(target);
   }

   /**
    * Requests the reports for the item and opens panel 109 listing them. A null item opens
    * nothing.
    */
   public static void openItemListWindow(GameItem item) {
      Actor actor = item;
      Vector vector;
      if(item == null) {
         vector = null;
      } else {
         PacketReader response;
         if(!Api.isValid(response = Api.request(actor.getId()))) {
            vector = null;
         } else {
            PacketReader reader;
            if((reader = Api.getReader()) == null) {
               vector = null;
            } else {
               // The count is a signed byte. A value above 127 reads as negative, and then no
               // reports are read.
               byte count = reader.readByte();
               Vector reports = new Vector();
               Object unusedReport = null;

               for(int i = 0; i < count; ++i) {
                  reports.addElement(ResultReport.readFrom(reader));
               }

               vector = reports;
            }
         }
      }

      Vector results = vector;
      // No window opens when the request is invalid, no reader is available or no reports came
      // back.
      if(vector != null && !results.isEmpty()) {
         UiScreen screen;
         ActionState stateData;
         (stateData = ActionState.create(screen = createPanel(109))).setItem(item);
         stateData.results = results;
         // Passing true builds the list and selects the first row before the panel is centered and
         // pushed.
         fillRequirementDetails(screen, true);
         screen.centerRoot();
         UiScreen alias = screen;
         screen.background = Dispatcher.getInstance();
         pushPanel(screen);
      }
   }

   /**
    * Fills the report list and the detail text of the selected report.
    */
   public static void fillRequirementDetails(UiScreen screen, boolean flag) {
      if(screen == null) {
         return;
      } else {
         try {
            ActionState stateData;
            if((stateData = screen.getStateData()) == null) {
               return;
            } else {
               Vector results = stateData.results;
               ListPanel list;
               if((list = screen.getPanelAt(10903)) == null) {
                  return;
               } else {
                  Object unusedReport = null;
                  // With flag true the list is rebuilt from the results. With false only the
                  // detail area is redrawn for the current selection.
                  if(flag) {
                     list.clear();
                     Stage template;
                     if((template = (Stage)screen.getElementByKey(10904)) == null) {
                        return;
                     }

                     for(int i = 0; i < results.size(); ++i) {
                        ResultReport report;
                        if((report = (ResultReport)results.elementAt(i)) != null) {
                           Stage row;
                           (row = (Stage)template.copy()).bindUnit(report);
                           TextWidget titleLabel;
                           if((titleLabel = (TextWidget)row.getChildById(10905)) != null) {
                              titleLabel.setText(report.title);
                           }

                           TextWidget timeLabel;
                           if((timeLabel = (TextWidget)row.getChildById(10906)) != null) {
                              timeLabel.setText(report.getTimeText());
                           }

                           list.addChild(row);
                        }
                     }

                     // The refresh runs before the selection check. If nothing is selected
                     // afterwards, the first row is selected so the detail area has a report to
                     // show.
                     list.refresh();
                     if(list.selected == null) {
                        ListPanel alias = list;
                        list.select(0);
                     }
                  }

                  // An empty list leaves nothing selected, and the detail area keeps its earlier
                  // contents.
                  if(list.selected == null) {
                     return;
                  } else {
                     ResultReport report;
                     if((report = (ResultReport)list.selected.getCurrent()) != null) {
                        TextWidget titleText;
                        if((titleText = (TextWidget)screen.getElementByKey(10907)) != null) {
                           titleText.setText(report.title);
                        }

                        LabelView detailLabel;
                        if((detailLabel = (LabelView)screen.getElementByKey(10901)) != null) {
                           ResultReport shown = report;
                           String intro = "";
                           if(MathUtil.isBlank(shown.description)) {
                              intro = new StringBuffer().append(intro).append(shown.description).append("\n").toString();
                           }

                           // The requirement line always holds the time text. Each cost follows
                           // only when it is positive, and each is followed by a space.
                           String needs = new StringBuffer().append(intro).append("需求:").toString();
                           String costs = new StringBuffer().append(needs).append(shown.getTimeText()).append(" ").toString();
                           if(shown.ingotCost > 0) {
                              costs = new StringBuffer().append(costs).append("元宝").append(shown.ingotCost).append(" ").toString();
                           }

                           if(shown.prestigeCost > 0) {
                              costs = new StringBuffer().append(costs).append("声望").append(shown.prestigeCost).append(" ").toString();
                           }

                           if(shown.copperCost > 0) {
                              costs = new StringBuffer().append(costs).append("铜钱").append(shown.copperCost).append(" ").toString();
                           }

                           if(shown.requiredItem != null) {
                              costs = new StringBuffer().append(costs).append(shown.requiredItem.getLabel(shown.requiredItem.kind)).append(shown.requiredItem.getCountText(false)).toString();
                           }

                           String text = new StringBuffer().append(costs).append("\n").toString();
                           String bonuses = "";
                           // Bonuses are separated by two spaces. The reward line is added only
                           // when at least one bonus is positive.
                           if(shown.growthBonus > 0) {
                              bonuses = new StringBuffer().append(bonuses).append("繁荣度+").append(shown.growthBonus).append("  ").toString();
                           }

                           if(shown.experienceBonus > 0) {
                              bonuses = new StringBuffer().append(bonuses).append("经验+").append(shown.experienceBonus).toString();
                           }

                           if(!MathUtil.isBlank(bonuses)) {
                              text = new StringBuffer().append(text).append("奖励:").append(bonuses).append("\n").toString();
                           }

                           String randomRewards = "";
                           if(shown.prosperity > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("元宝:").append(shown.prosperity).append("\n").toString();
                           }

                           if(shown.military > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("声望:").append(shown.military).append("\n").toString();
                           }

                           if(shown.land > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("铜钱:").append(shown.land).append("\n").toString();
                           }

                           if(shown.strengthReward > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("军力值:").append(shown.strengthReward).append("\n").toString();
                           }

                           if(shown.contributionReward > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("贡献度:").append(shown.contributionReward).append("\n").toString();
                           }

                           if(shown.territoryReward > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("土地:").append(shown.territoryReward).append("\n").toString();
                           }

                           if(shown.population > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("人口:").append(shown.population).append("\n").toString();
                           }

                           if(shown.subItems != null && shown.subItems.length != 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append(Item3.joinList(shown.subItems)).append("\n").toString();
                           }

                           if(!MathUtil.isBlank(randomRewards)) {
                              // The header gives shown.level as the number of random rewards. Each
                              // random reward is on its own line, and the block is skipped when no
                              // amount is positive and there are no sub-items.
                              text = new StringBuffer().append(text).append("及随机获得以下的").append(shown.level).append("项奖励:").append("\n").append(randomRewards).toString();
                           }

                           if(!MathUtil.isBlank(shown.description)) {
                              text = new StringBuffer().append(text).append(shown.description).append("\n").toString();
                           }

                           // The composed text goes through ColorText.parse before it is shown.
                           detailLabel.setText(ColorText.parse(text));
                        }

                        return;
                     } else {
                        return;
                     }
                  }
               }
            }
         } catch (Exception e) {
            return;
         }
      }
   }

   /**
    * Opens panel 110 listing the building levels for the item.
    */
   public static void openTroopListWindow(GameItem item) {
      // Loading runs before getLevels is read into the state data.
      BuildingUpgrade.loadLevels();
      UiScreen screen;
      ActionState stateData;
      (stateData = ActionState.create(screen = createPanel(110))).setItem(item);
      stateData.results = BuildingUpgrade.getLevels();
      fillTroopDetails(screen, true);
      UiScreen alias = screen;
      screen.background = Dispatcher.getInstance();
      screen.centerRoot();
      pushPanel(screen);
   }

   /**
    * Fills the level list and the selected level's figure, name and summary. The flag works as in
    * fillRequirementDetails.
    */
   public static void fillTroopDetails(UiScreen screen, boolean flag) {
      if(screen == null) {
         return;
      } else {
         try {
            ActionState stateData;
            if((stateData = screen.getStateData()) == null) {
               return;
            } else {
               ListPanel list;
               if((list = screen.getPanelAt(11006)) == null) {
                  return;
               } else {
                  if(flag) {
                     list.clear();
                     Stage template;
                     if((template = (Stage)screen.getElementByKey(11007)) == null) {
                        return;
                     }

                     Vector levels;
                     // A null level list leaves the just-cleared list empty.
                     if((levels = stateData.results) == null) {
                        return;
                     }

                     for(int i = 0; i < levels.size(); ++i) {
                        BuildingUpgrade upgrade;
                        if((upgrade = (BuildingUpgrade)levels.elementAt(i)) != null) {
                           Stage row;
                           (row = (Stage)template.copy()).bindUnit(upgrade);
                           TextWidget nameLabel;
                           if((nameLabel = (TextWidget)row.getChildById(11008)) != null) {
                              nameLabel.setText(Lookup.getGradeName(upgrade.buildingType));
                           }

                           list.addChild(row);
                        }
                     }

                     list.refresh();
                     if(list.selected == null) {
                        ListPanel alias = list;
                        list.select(0);
                     }
                  }

                  if(list.selected == null) {
                     return;
                  } else {
                     BuildingUpgrade upgrade;
                     if((upgrade = (BuildingUpgrade)list.selected.getCurrent()) != null) {
                        FigureIcon figure;
                        if((figure = (FigureIcon)screen.getElementByKey(11001)) != null) {
                           int resourceId;
                           // The sprite is chosen by the resource id derived from the building
                           // type.
                           figure.setFigure(Callback.loadSprite(resourceId = BuildingUpgrade.toResourceId(upgrade.buildingType), false));
                        }

                        TextWidget nameText;
                        if((nameText = (TextWidget)screen.getElementByKey(11002)) != null) {
                           nameText.setText(Lookup.getGradeName(upgrade.buildingType));
                        }

                        LabelView summaryLabel;
                        if((summaryLabel = (LabelView)screen.getElementByKey(11004)) != null) {
                           summaryLabel.setText(upgrade.getSummary());
                        }

                        return;
                     } else {
                        return;
                     }
                  }
               }
            }
         } catch (Exception e) {
            return;
         }
      }
   }
}
