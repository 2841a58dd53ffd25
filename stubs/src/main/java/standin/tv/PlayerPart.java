package standin.tv;

/**
 * TV stand-in part (a plain stand-in): the TV's player on the own-protocol link
 * ({@link NetSocketPart}). 134 gives a URL (the phone may add "->album->artist->title"): the TV
 * fetches it from the phone and plays it ({@link Playback}), telling each change of state as 145.
 * 135 pauses, an empty 134 resumes, 132 seeks (ms), 130 sets the volume (0-100), 129 stops. It
 * answers 139 with 145 (state), 141 with 146 (total, ms) and 142 with 147 (position, ms).
 */
public class PlayerPart extends Playback implements TvStandIn.Part {
	private final NetSocketPart link;

	public PlayerPart(NetSocketPart link) {
		this.link = link;
	}

	public void start() {
		link.handler = this::command;
	}

	public void stop() {
		link.handler = null;
		drop();
	}

	void changed(String newState) {
		link.send(145, newState);
	}

	private synchronized void command(int code, String payload) {
		switch (code) {
		case 129:
			stopPlaying();
			break;
		case 134:
			if (payload.isEmpty()) {
				play();
			} else {
				uri = payload.split("->")[0];
				begin();
			}
			break;
		case 135:
			pause();
			break;
		case 132:
			position = Long.parseLong(payload);
			break;
		case 130:
			volume = Integer.parseInt(payload);
			break;
		case 139:
			link.send(145, state);
			break;
		case 141:
			link.send(146, String.valueOf(playMillis));
			break;
		case 142:
			link.send(147, String.valueOf(position));
			break;
		}
	}
}
