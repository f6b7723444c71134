package stubserver;

/**
 * The users' mixes: heart-rate music (category 3) and soothing music (category 4), kept with the other records
 * in {@link Records#fetal} (AddHrMusicRecord and AddPacityMusic add them there): their paged lists and deletion.
 */
public class Music {

    private final StubServer server;

    Music(StubServer server) {
        this.server = server;
    }

    void register() {
        server.register("fetalheartmusicApi.GetHrMusicList", call -> list(call, 3));
        server.register("pacifymusicApi.GetPacifyMusicList", call -> list(call, 4));
        server.register("fetalheartmusicApi.DeleteHrMusicDetail", call -> delete(call.integer("fetalheartmusicId"), 3));
        server.register("pacifymusicApi.DeletePacifyMusicDetail", call -> delete(call.integer("pacifymusicid"), 4));
    }

    private Object list(StubServer.Call call, int categoryid) {
        int pageSize = call.integer("pagesize");
        return server.records.page(server.records.fetal, "user_id", call.integer("userId"), categoryid,
                call.integer("pageIndex"), pageSize > 0 ? pageSize : 10);
    }

    /** Deletes the record if it is a mix of the category. */
    private Object delete(int contentid, int categoryid) throws StubServer.ApiException {
        server.records.deleteFetal(contentid, categoryid);
        server.log("deleted music " + contentid + " (category " + categoryid + ")");
        return true;
    }
}
