-- Safe to apply more than once.
CREATE EXTENSION IF NOT EXISTS postgis;

-- Written and read by core.TimeOfDay's main.
CREATE TABLE IF NOT EXISTS public.aa (tt time);
