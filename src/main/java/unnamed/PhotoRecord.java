/*
 * Holds one photo's id, review status, caption, raw image bytes with a decoded thumbnail, and four
 * counters, plus static helpers that talk to the photo server. uploadPhoto, fetchList, refreshData
 * and fetchFriends go through uploadRequest, a blocking HTTP exchange that keeps the network and
 * screen ticking while it waits. Deletes, detail, comments and votes use other Network calls and
 * check them with Network.isSuccess. Bit VOTE_CACHE_BIT in localFlags records that the image bytes
 * are already loaded, so refreshData can skip the network. dispatchAction routes screen commands
 * to these helpers and bumps local counters only after a successful reply.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PhotoRecord {

    /**
     * Set once a record's image bytes have come from the server, either as the cover in fetchList
     * or through refreshData.
     */
    private static final int VOTE_CACHE_BIT = 1;

    public static boolean enabled = true;

    public int id;
    private String caption;
    private byte status;
    /**
     * Format code sent to Network.beginUpload by uploadPhoto unless setData replaces it.
     */
    private byte type = 2;
    private byte[] data;

    public Image thumbnail;

    private int likeCount;
    private int replyCount;
    private int viewCount;
    private int commentCount;
    /**
     * Bit set read and written only through Utils.hasBits and Utils.setBits.
     */
    private int localFlags;

    public final boolean isPending() {
        // Status 0 means the photo is still under review; describeStatus then shows the review
        // text instead of the caption.
        return (status == 0);
    }

    private void setLocalFlag(boolean on, int bit) {
        localFlags = Utils.setBits(on, bit, localFlags);
    }

    public final void setData(byte format, byte[] raw, boolean transcode) {
        this.type = format;
        this.data = raw;
        // Decoding right after the swap keeps thumbnail in step with the bytes that uploadPhoto
        // will send.
        decodeImage();
    }

    private void decodeImage() {
        thumbnail = Formatter.createImage(data, null);
    }

    public final int getDataLength() {
        // A record with no bytes reports zero, so callers can ask before anything is loaded.
        return data == null ? 0 : data.length;
    }

    public static String describeStatus(PhotoRecord p) {
        // A null record gives an empty string rather than throwing, so display code can pass an
        // empty selection.
        if (p == null) return "";
        if (p.isPending()) return "审核中";
        return p.caption;
    }

    // Sends the request to the photo server and waits up to 90 s for the reply.
    private static DataBuffer uploadRequest(DataBuffer request, byte[] payload) {
        // Port and path are fixed; P carries the server time and S the session id, and D is
        // appended only when encoding the request yields a string.
        String url = "http://" + Network.host + ":" + "28080" + "/photo?" + "P=" + GameController.serverTime + "&S=" + GameController.sessionId;
        String metadata = Network.encode(request, false);
        if (metadata != null) {
            url = url + "&D=" + metadata;
        }
        HttpRequest http = new HttpRequest(url);
        // Flag 2 on the request marks that a body is attached; the payload travels in the header
        // field.
        if (payload == null) {
            http.setFlag(false, 2);
        } else {
            http.header = payload;
            http.setFlag(true, 2);
        }

        // busy stays true for the whole wait and is cleared on both the send-failure path and
        // after the loop.
        Network.busy = true;
        Network.lastRequestTime = System.currentTimeMillis();
        // With lastRequestTime at 1000 the deadline is 91000, giving the 90 s window.
        long deadline = Network.lastRequestTime + 90000L;
        if (!Http.send(http)) {
            MessageBoard.addPopup("网络繁忙，请稍候重试!");
            Network.busy = false;
            Network.statusText = "请稍候...";
            return null;
        }
        // The loop drives the network by hand: each pass polls and ticks, stops once the request
        // sets flag 4, and otherwise repaints and sleeps 50 ms so the screen keeps updating during
        // the blocking wait.
        while (System.currentTimeMillis() < deadline) {
            Network.poll();
            Network.tick();
            if (http.hasFlag(4)) break;
            MainCanvas.instance.repaintNow();
            Utils.sleep(50L);
        }
        Network.busy = false;
        Network.statusText = "请稍候...";
        // The reply is parsed only when cmd is 200; any other value, including whatever cmd holds
        // after the deadline passes, gives null.
        if (http.cmd != 200) return null;
        return http.parseEntry();
    }

    public final boolean uploadPhoto() {
        try {
            if (data == null) return false;
            DataBuffer request = Network.beginUpload(type, data.length);
            DataBuffer response = uploadRequest(request, data);
            if (response == null) return false;
            // A negative first byte means the server refused and a message string follows; zero or
            // positive counts as success.
            byte code = response.readByte();
            if (code < 0) {
                UiScreen.showWarning(response.readString());
                return false;
            }
            UiScreen.showReminder("照片上传成功！");
            return true;
        } catch (Exception e) {
            // Any exception while building the request or reading the reply becomes a plain false
            // with no message.
            return false;
        }
    }

    private static boolean removePhoto(PhotoRecord p) {
        if (p == null) return false;
        try {
            // Deletion uses Network.deletePhoto and its success check rather than the photo HTTP
            // path.
            DataBuffer reply = Network.deletePhoto(p.id);
            if (Network.isSuccess(reply)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static Pager fetchDetail(MapNode actor) {
        if (actor == null) return null;
        // The pager is built before any network call; on every failure below it is dropped and
        // null is returned.
        Pager state = new Pager(null);
        state.setLoader(actor);

        DataBuffer reply = Network.fetchDetail(actor.getId());
        if (!Network.isSuccess(reply)) return null;
        // After the success check the reply is swapped for Network.getResponse, which carries the
        // payload read below.
        reply = Network.getResponse();
        if (reply == null) return null;

        PhotoRecord meta = new PhotoRecord();
        // Four unsigned 16-bit counts arrive in fixed order: like, reply, view, comment. The mask
        // turns a short of -1 into 65535.
        int rank = 0xFFFF & reply.readShort();
        meta.likeCount = rank;
        rank = 0xFFFF & reply.readShort();
        meta.replyCount = rank;
        rank = 0xFFFF & reply.readShort();
        meta.viewCount = rank;
        rank = 0xFFFF & reply.readShort();
        meta.commentCount = rank;
        // This record carries only counters; its id, caption and bytes stay at their defaults.
        state.setPhoto(meta);
        // The list is fetched with isMe true; if it fails, target is null while the pager is still
        // returned.
        state.target = fetchList(actor, true);
        return state;
    }

    public static Vector fetchPhotoList() {
        // Lists the current player's photos with isMe false.
        return fetchList(GameController.player, false);
    }

    private static final Vector fetchList(MapNode actor, boolean isMe) {
        if (actor == null) return null;
        try {
            DataBuffer request = Network.listPhotos(actor.getId(), isMe);
            DataBuffer response = uploadRequest(request, null);
            if (response == null) return null;
            Vector list = new Vector();
            // The count is a signed byte, so at most 127 entries are read; zero or negative gives
            // an empty list and nothing further is read.
            byte count = response.readByte();
            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    PhotoRecord p = new PhotoRecord();
                    p.id = response.readInt();
                    p.status = response.readByte();
                    p.caption = response.readString();
                    list.addElement(p);
                }
                // After the entries, a boolean says whether the first entry's image bytes follow;
                // they are decoded and flagged so refreshData will not fetch them again.
                boolean hasCover = response.readBoolean();
                if (hasCover) {
                    PhotoRecord first = (PhotoRecord) list.elementAt(0);
                    first.data = response.readBytes();
                    first.decodeImage();
                    first.setLocalFlag(true, VOTE_CACHE_BIT);
                }
            }
            return list;
        } catch (Exception e) {
            // An exception mid-read discards the partly built list and returns null.
            return null;
        }
    }

    public static boolean refreshData(PhotoRecord p) {
        if (p == null) return false;
        try {
            // Bytes already loaded mean success without a request.
            if (Utils.hasBits(VOTE_CACHE_BIT, p.localFlags)) return true;
            DataBuffer request = Network.getPhotoData(p.id);
            DataBuffer response = uploadRequest(request, null);
            if (response == null) return false;
            byte result = response.readByte();
            if (result < 0) {
                UiScreen.showReminder(response.readString());
                return false;
            }
            p.data = response.readBytes();
            p.decodeImage();
            p.setLocalFlag(true, VOTE_CACHE_BIT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a two-element array: a Vector of type-3 MapNodes carrying id and name, then the page
     * count as an Integer.
     */
    public static Object[] fetchCommentsPage(int photoId, String category, int page, int pageSize) {
        DataBuffer reply = Network.fetchComments(photoId, category, page, pageSize);
        if (!Network.isSuccess(reply)) return null;
        reply = Network.getResponse();
        if (reply == null) return null;

        // A negative page count means a message string follows instead of entries.
        byte pages = reply.readByte();
        if (pages < 0) {
            UiScreen.showWarning(reply.readString());
            return null;
        }

        // The count is a signed short; a negative value runs the loop zero times.
        short count = reply.readShort();
        Vector entries = new Vector();
        for (int i = 0; i < count; ++i) {
            int id = reply.readInt();
            String name = reply.readString();
            MapNode a = new MapNode((byte) 3);
            a.setId(id);
            a.setName(name);
            entries.addElement(a);
        }
        Object[] out = new Object[2];
        out[0] = entries;
        out[1] = new Integer(pages);
        return out;
    }

    /**
     * Blocks on the search-friend form; a null session leaves the pager untouched, otherwise mode
     * and target are read in that order and paging restarts at the first page.
     */
    public static void loadState(Pager state) {
        if (state == null) return;
        GameInputForm form = GameInputForm.createSearchFriendForm();
        DataBuffer in = GameInputForm.waitAndTakeSession(form);
        if (in == null) return;
        state.mode = in.readInt();
        state.target = in.readString();
        state.goFirstPage();
    }

    public static void handleCommand(UiScreen user, int event) {
        if (user == null) return;
        Pager state = user.getStateData();
        if (state == null) return;
        // Paging resets only when the mode actually changes; an unknown event or a repeat of the
        // current mode keeps the current page.
        int before = state.mode;
        switch (event) {
            case 6702:
                state.mode = 0;
                break;
            case 6703:
                state.mode = 3;
                break;
            case 6704:
                state.mode = 4;
                break;
        }
        if (state.mode != before) {
            state.goFirstPage();
        }
    }

    public static boolean toggleDetail() {
        // Returns false with a reminder when the device cannot capture video or the camera screen
        // cannot be created.
        if (!Utils.supportsVideoCapture()) {
            UiScreen.showReminder("您的手机不支持拍照！");
            return false;
        }
        GameInputForm cam = PhotoScreen.create();
        if (cam == null) {
            UiScreen.showReminder("摄像头初始化失败！");
            return false;
        }
        return true;
    }

    /**
     * Same array shape as fetchCommentsPage, but slot 1 holds the leading int code and the entries
     * carry name and description without an id; this request goes through uploadRequest.
     */
    public static Object[] fetchFriends(MapNode actor, int mode, int page) {
        if (actor == null) return null;
        DataBuffer reply = Network.fetchFriends(actor.getId(), mode, page);
        DataBuffer result = uploadRequest(reply, null);
        if (result == null) return null;

        int code = result.readInt();
        // A negative code means a message string follows and no entries.
        if (code < 0) {
            UiScreen.showWarning(result.readString());
            return null;
        }

        short count = result.readShort();
        Vector entries = new Vector();
        for (int i = 0; i < count; ++i) {
            String name = result.readString();
            String desc = result.readString();
            MapNode contact = new MapNode((byte) 3);
            contact.setName(name);
            contact.setDescription(desc);
            entries.addElement(contact);
        }
        Object[] out = new Object[2];
        out[0] = entries;
        out[1] = new Integer(code);
        return out;
    }

    /**
     * Returns true for every command except 2505, which returns whether the delete succeeded.
     */
    public static boolean dispatchAction(UiScreen user, int cmd, PhotoRecord photo, MapNode me) {
        switch (cmd) {
            case 2502:
            case 6708:
            case 25118:
                UiScreen.openAlbum(me);
                break;
            case 2503:
                UiScreen.openRankScreen();
                break;
            case 2505:
                {
                    // After a successful delete the photo is removed from this screen's pager and
                    // from its parent's, and handler 50 is fired on each.
                    boolean deleted = removePhoto(photo);
                    if (deleted && user != null) {
                        Pager state = user.getStateData();
                        if (state != null) {
                            state.removePhoto(photo);
                        }
                        user.fireHandler(50);
                        UiScreen par = user.getParent();
                        if (par != null) {
                            if (par.getStateData() != null) {
                                par.getStateData().removePhoto(photo);
                            }
                            user.getParent().fireHandler(50);
                        }
                    }
                    return deleted;
                }
            case 2506:
                UiScreen.openAlbumForPlayer(me, photo);
                break;
            case 6604:
                toggleVote(true, me, photo, user);
                break;
            case 6605:
                toggleVote(false, me, photo, user);
                break;
            case 6606:
                {
                    if (me != null) {
                        // The choice is true only when the dialog returns 1.
                        boolean answer = UiScreen.showChoiceDialog("暗恋", "是否告诉对方？", "是", "否", 6) == 1;
                        DataBuffer reply = Network.likePhoto(me.getId(), answer);
                        if (Network.isSuccess(reply)) {
                            if (photo != null) {
                                // viewCount is bumped locally only after success, so the shown
                                // count changes without a refetch.
                                photo.viewCount++;
                            }
                            if (user != null) {
                                user.fireHandler(115);
                            }
                        }
                    }
                    break;
                }
            case 6607:
                {
                    if (me != null) {
                        // A null session from the input form ends the command without sending
                        // anything.
                        DataBuffer input = GameInputForm.waitAndTakeSession(GameInputForm.createSingleFieldForm(27, "输入", "评论内容", "", 50, 0));
                        if (input == null) break;
                        String content = input.readString();
                        DataBuffer reply = Network.commentPhoto(me.getId(), content);
                        if (Network.isSuccess(reply)) {
                            if (photo != null) {
                                photo.commentCount++;
                            }
                            if (user != null) {
                                user.fireHandler(115);
                            }
                        }
                    }
                    break;
                }
            case 6608:
                UiScreen.openCommentScreen(me, user);
                break;
        }
        return true;
    }

    /**
     * Vote code 1 is sent for up and 2 otherwise, for the MapNode's id; on the record, up
     * increments likeCount and down increments replyCount.
     */
    private static void toggleVote(boolean isUp, MapNode photo, PhotoRecord album, UiScreen user) {
        if (photo == null) return;
        DataBuffer reply = Network.vote(photo.getId(), isUp ? (byte) 1 : (byte) 2);
        if (!Network.isSuccess(reply)) return;
        // Counters change only after both the success check and a non-null Network.getResponse.
        reply = Network.getResponse();
        if (reply == null) return;
        if (album != null) {
            if (isUp) {
                album.likeCount++;
            } else {
                album.replyCount++;
            }
        }
        if (user != null) {
            user.fireHandler(115);
        }
    }

    public final int getLikeCount() {
        return likeCount;
    }

    public final int getReplyCount() {
        return replyCount;
    }

    public final int getViewCount() {
        return viewCount;
    }

    public final int getCommentCount() {
        return commentCount;
    }

}
