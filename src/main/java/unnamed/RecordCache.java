/*
 * Keeps two static id-keyed tables of RecordCache entries, one for items and one for extra
 * records, filled only by server responses read in readCacheItems and readCacheBlob. refreshCaches
 * and requestMissing gather ids from quests, the map's player layer and battle slots that have no
 * item entry yet, using a Hashtable as a set. requestLoad then sends those ids together with every
 * extra id already held. After a completed read, worker requests 16 and 4 are queued, and 8 as
 * well when the map scene has content. Both tables start null and are created on first read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

// Hashtable-backed record cache filled from server responses. trimCaches clears both caches once their combined size reaches 50000.
public final class RecordCache
{
    /**
     * Source of the entry: 2 from readCacheItems, 1 from readCacheBlob, and 0 for extra entries.
     */
    public byte kind = 0;
    public byte[] data;
    public byte[] extra;
    private static Hashtable itemCache;
    private static Hashtable extraCache;

    public RecordCache()
    {
    }

    /**
     * Both tables are cleared together once their summed size reaches 50000; for example, 30000
     * plus 25000 gives 55000 and empties both, while anything below leaves them alone.
     */
    public static void trimCaches()
    {
        int i = Utils.totalByteSize(itemCache);
        i += Utils.totalByteSize(extraCache);

        if (i < 50000)
        {
            return;
        }

        if (itemCache != null)
        {
            itemCache.clear();
        }

        if (extraCache != null)
        {
            extraCache.clear();
        }
    }

    /**
     * Ids from 4000 up are served from itemCache; collectMissing builds lower ids locally.
     */
    public static boolean isHighId(int i)
    {
        return i >= 4000;
    }

    public static RecordCache getItem(int i)
    {
        return itemCache != null ? (RecordCache)itemCache.get(new Integer(i)) : null;
    }

    public static RecordCache getExtra(int i)
    {
        return extraCache != null ? (RecordCache)extraCache.get(new Integer(i)) : null;
    }

    public static void refreshCaches(boolean fetch, boolean includeMap)
    {
        boolean flag = false;
        Hashtable hashtable = new Hashtable();
        // Quests come from GameController.getMonsters, and only those whose packed id passes
        // canAcceptTask are considered.
        Quest quests[] = GameController.getMonsters();

        if (quests != null)
        {
            for (int i = 0; i < quests.length; i++)
            {
                Quest quest;

                if ((quest = quests[i]) == null)
                {
                    continue;
                }

                int k = quest.getPacked();

                if (!quest.canAcceptTask(k))
                {
                    continue;
                }

                flag = true;

                Integer integer = new Integer(k);

                if ((itemCache == null) || (itemCache.get(integer) == null))
                {
                    hashtable.put(integer, integer);
                }
            }
        }

        // If some quest qualified but every id was already cached, request 4 is queued directly,
        // as after a cache read.
        if ((hashtable.size() <= 0) && flag)
        {
            WorkerThread.request(4, null);
        }

        // includeMap adds missing map-layer ids to the same set, so one request covers both
        // sources.
        if (includeMap)
        {
            collectMissing(hashtable);
        }

        // fetch makes requestLoad set the loading text and send through sendWithLoading instead of
        // sendPacket.
        if (hashtable.size() > 0)
        {
            requestLoad(hashtable, fetch);
        }
    }

    /**
     * Fills empty sprite slots of the player layer. It requires ids and sprites to be parallel
     * arrays of equal length; otherwise nothing happens.
     */
    private static void collectMissing(Hashtable hashtable)
    {
        TileMap tilemap = GameController.mapData;

        if (tilemap == null)
        {
            return;
        }

        MapLayer maplayer = tilemap.getPlayerLayer();

        if (maplayer == null)
        {
            return;
        }

        short ids[] = maplayer.objectIds;
        GameSprite sprites[] = maplayer.objects;

        if (ids == null || ids.length <= 0)
        {
            return;
        }

        if (sprites == null)
        {
            return;
        }

        if (sprites.length != ids.length)
        {
            return;
        }

        for (int i = 0; i < ids.length; i++)
        {
            // Low ids get a sprite at once; cached high ids get a battle sprite and their id set
            // to -1; uncached high ids are queued and their slot stays null.
            if (sprites[i] == null)
            {
                short id = ids[i];

                if (!isHighId(id))
                {
                    sprites[i] = GameSprite.createSprite(id);
                }
                else
                {
                    Integer integer = new Integer(id);

                    if ((itemCache != null) && (itemCache.get(integer) != null))
                    {
                        sprites[i] = GameSprite.loadBattleSprite(id, false);
                        ids[i] = -1;
                    }
                    else
                    {
                        hashtable.put(integer, integer);
                    }
                }
            }
        }
    }

    /**
     * Collects high ids of battle units of kind 1 or 2 whose upgradeTarget is absent or has sprite
     * id 1208. Ids already cached are skipped, and the rest are sent without loading text.
     */
    public static void requestMissing()
    {
        if (MainCanvas.battleScene == null)
        {
            return;
        }

        Unit units[] = MainCanvas.battleScene.slots;

        if ((units == null) || (units.length == 0))
        {
            return;
        }

        Hashtable hashtable = new Hashtable();

        for (int i = 0; i < units.length; i++)
        {
            Unit unit;

            if ((unit = units[i]) == null)
            {
                continue;
            }

            if ((unit.getKind() != 2) && (unit.getKind() != 1))
            {
                continue;
            }

            int j = unit.getId();

            if (!isHighId(j))
            {
                continue;
            }

            GameSprite gamesprite = unit.upgradeTarget;

            if ((gamesprite != null) && (gamesprite.getSpriteId() != 1208))
            {
                continue;
            }

            Integer integer = new Integer(j);

            if ((itemCache == null) || (itemCache.get(integer) == null))
            {
                hashtable.put(integer, integer);
            }
        }

        if (hashtable.size() <= 0)
        {
            return;
        }
        else
        {
            requestLoad(hashtable, false);
            return;
        }
    }

    /**
     * Sends the needed ids, taken from the set's values and narrowed to short, plus every key of
     * extraCache, or null before that table exists, in one packet built by Network.buildRequest.
     */
    private static void requestLoad(Hashtable hashtable, boolean flag)
    {
        short ids[] = new short[hashtable.size()];
        int i = 0;

        for (Enumeration enumeration = hashtable.elements(); enumeration.hasMoreElements();)
        {
            ids[i] = ((Integer)enumeration.nextElement()).shortValue();
            i++;
        }

        short extraIds[] = null;

        if (extraCache != null)
        {
            extraIds = new short[extraCache.size()];
            int j = 0;

            for (Enumeration enumeration1 = extraCache.keys(); enumeration1.hasMoreElements();)
            {
                extraIds[j] = ((Integer)enumeration1.nextElement()).shortValue();
                j++;
            }
        }

        DataBuffer databuffer = Network.buildRequest(ids, extraIds);

        if (flag)
        {
            Network.loadingText = "\u52A0\u8F7D\u6570\u636E...";
            Network.sendWithLoading(databuffer);
        }
        else
        {
            Network.sendPacket(databuffer);
        }
    }

    /**
     * Reads an unsigned count byte (0 to 255), then a short id and a byte block for each entry; a
     * repeated id replaces the earlier entry. A count of 0 returns before any worker request.
     */
    public static void readCacheItems(DataBuffer databuffer)
    {
        int i = databuffer.readByte() & 0xff;

        if (i <= 0)
        {
            return;
        }

        if (itemCache == null)
        {
            itemCache = new Hashtable();
        }

        for (int j = 0; j < i; j++)
        {
            short id = databuffer.readShort();
            byte bytes[] = databuffer.readBytes();
            RecordCache recordcache = new RecordCache();
            recordcache.kind = 2;
            recordcache.data = bytes;
            itemCache.put(new Integer(id), recordcache);
        }

        WorkerThread.request(16, null);
        WorkerThread.request(4, null);

        if ((MainCanvas.mapScene != null) && (!MainCanvas.mapScene.isEmpty()))
        {
            WorkerThread.request(8, null);
        }
    }

    /**
     * The blob inflates to a stream holding a section of item entries followed by a section of
     * extra entries, which is why the two readers run in that order.
     */
    public static void readCacheBlob(DataBuffer databuffer)
    {
        byte bytes[] = databuffer.readBytes();

        if (bytes.length <= 0)
        {
            return;
        }

        byte inflated[];

        try
        {
            inflated = Compression.inflate(bytes);
        }
        catch (Exception exception)
        {
            return;
        }

        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(inflated);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);

        try
        {
            // A parse error stops reading, but entries already stored stay and the worker requests
            // below are still queued.
            readPrimaryEntries(datainputstream);
            readSecondaryEntries(datainputstream);
        }
        catch (Exception exception)
        {
        }
        finally
        {
            Utils.closeQuietly(bytearrayinputstream);
            Utils.closeQuietly(datainputstream);
        }

        WorkerThread.request(16, null);
        WorkerThread.request(4, null);

        if ((MainCanvas.mapScene != null) && (!MainCanvas.mapScene.isEmpty()))
        {
            WorkerThread.request(8, null);
        }
    }

    private static final void readPrimaryEntries(DataInputStream datainputstream)
    throws IOException
    {
        // Uses the same unsigned count as readCacheItems, but each block is length-prefixed; an
        // empty block skips the entry while its id is still consumed.
        int i = datainputstream.readByte() & 0xff;

        if (i <= 0)
        {
            return;
        }

        if (itemCache == null)
        {
            itemCache = new Hashtable();
        }

        for (int j = 0; j < i; j++)
        {
            short id = datainputstream.readShort();
            byte bytes[] = readBytes(datainputstream);

            if (bytes == null)
            {
                continue;
            }

            Integer integer = new Integer(id);
            RecordCache recordcache = new RecordCache();
            recordcache.kind = 1;
            recordcache.data = bytes;
            itemCache.put(integer, recordcache);
        }
    }

    private static final void readSecondaryEntries(DataInputStream datainputstream)
    throws IOException
    {
        // Extra entries keep kind 0 and carry two length-prefixed blocks, either of which may be
        // null when its length is not positive.
        int i = datainputstream.readByte() & 0xff;

        if (i <= 0)
        {
            return;
        }

        if (extraCache == null)
        {
            extraCache = new Hashtable();
        }

        for (int j = 0; j < i; j++)
        {
            short id = datainputstream.readShort();
            RecordCache recordcache = new RecordCache();
            recordcache.data = readBytes(datainputstream);
            recordcache.extra = readBytes(datainputstream);
            Integer integer = new Integer(id);
            extraCache.put(integer, recordcache);
        }
    }

    // Reads a short length followed by that many bytes; a non-positive length yields null.
    private static final byte[] readBytes(DataInputStream datainputstream)
    throws IOException
    {
        // The length is signed, so a block holds at most 32767 bytes; a negative length reads
        // nothing more, leaving the stream at the next field.
        short length = datainputstream.readShort();

        if (length <= 0)
        {
            return null;
        }

        byte bytes[] = new byte[length];

        // Reads byte by byte, so a short stream throws EOFException partway through, and the catch
        // in readCacheBlob ends parsing.
        for (int i = 0; i < length; i++)
        {
            bytes[i] = datainputstream.readByte();
        }

        return bytes;
    }
}
