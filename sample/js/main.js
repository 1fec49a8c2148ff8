// A sample file that stands for the game's script; no game is written.
