/* Stand-in for the native audio library libbass.so: GameActivity only loads it; nothing is called. */
void bass_stand_in(void) {}
